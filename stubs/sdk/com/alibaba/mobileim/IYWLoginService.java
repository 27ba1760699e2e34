/* Stand-in for the IM SDK (a sign-in and chat service that can't be had here): logs a user in and out. */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {
	void login(String userId, String password, IWxCallback callback);

	void logout(IWxCallback callback);
}
