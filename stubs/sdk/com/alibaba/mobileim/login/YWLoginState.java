/* Stand-in for the IM SDK (a sign-in and chat service that can't be had here): the state of the IM login. */
package com.alibaba.mobileim.login;

public enum YWLoginState {
	idle, logining, success, fail
}
