/*
 * Stand-in for xUtils 2's ViewUtils (no registry serves it): fills the @ViewInject fields of an
 * activity or holder with the views of those ids and makes its @OnClick methods their click
 * listeners. Ids the layout does not hold are passed over.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View view) {
		try {
			for (Field f : handler.getClass().getDeclaredFields()) {
				ViewInject inject = f.getAnnotation(ViewInject.class);
				View v = inject == null ? null : view.findViewById(inject.value());
				if (v != null) {
					f.setAccessible(true);
					f.set(handler, v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		for (final Method m : handler.getClass().getDeclaredMethods()) {
			OnClick onClick = m.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			m.setAccessible(true);
			for (int id : onClick.value()) {
				View v = view.findViewById(id);
				if (v != null) {
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clicked) {
							try {
								m.invoke(handler, clicked);
							} catch (ReflectiveOperationException e) {
								throw new IllegalStateException(e);
							}
						}
					});
				}
			}
		}
	}
}
