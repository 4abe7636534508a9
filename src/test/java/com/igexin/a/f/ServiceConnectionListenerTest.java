/*
 * Robolectric tests of ServiceConnectionListener, run against an owner c that holds one connection
 * b under the key "push". The helper bind registers a Binder for the service with the shadow
 * application, binds through the listener and idles the main looper so the connect callback runs.
 * The connection's listener a writes every callback into _calls and answers onASNLConnected with a
 * value chosen per test. The tests then read the owner's maps and f_2's report table to see what
 * connecting and disconnecting kept, dropped or filed.
 */
package com.igexin.a.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import com.igexin.a.b.d_2;
import com.igexin.a.b.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectionListenerTest {

	/**
	 * Callbacks in the order they arrive, shared by every owner a test builds, so the second
	 * test's count covers both of its binds.
	 */
	private final List<String> _calls = new ArrayList<String>();

	/**
	 * Builds an active owner whose only connection, under key "push", serves package com.example
	 * with action bind. Its listener records "package action key" and returns answer, which by the
	 * interface's contract refuses the connection when it is -1.
	 */
	private c owner(int answer) {
		c owner = new c();
		owner.b = d_2.active;
		owner.g_2.put("push", new b("com.example", "bind", "push", new a() {
			public int onASNLConnected(String pkg, String action, String key, long id) {
				_calls.add(pkg + " " + action + " " + key);
				return answer;
			}

			public void onASNLNetworkConnected() {
				_calls.add("network");
			}
		}));
		return owner;
	}

	/**
	 * The listener is entered in i_2 under "push" before bindService, so the owner already knows
	 * which key it was bound for when the connect callback runs.
	 */
	private ServiceConnectionListener bind(c owner) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName service = new ComponentName("com.example", "PushService");
		// Sets the Binder that the shadow application hands to onServiceConnected for this
		// component.
		shadowOf(app).setComponentNameAndServiceForBindService(service, new Binder());
		ServiceConnectionListener listener = new ServiceConnectionListener(owner);
		owner.i_2.put(listener, "push");
		app.bindService(new Intent().setComponent(service), listener, Context.BIND_AUTO_CREATE);
		// The shadow delivers onServiceConnected through the main looper, so nothing has been
		// connected until this idle runs it.
		shadowOf(Looper.getMainLooper()).idle();
		return listener;
	}

	@Test
	public void connectKeepsTheConnectionAndDisconnectDropsItsEntries() {
		// g.n set to true, so after a connect the listener is expected to report the network too,
		// as the "network" entry at 68 shows.
		com.igexin.a.b.g.n = true;
		c owner = owner(0);
		// Two entries belong to "push" and one to "other", so disconnecting "push" must remove the
		// first two and leave the third.
		owner.h_2.put("S-42", "push");
		owner.h_2.put("T-7", "push");
		owner.h_2.put("S-9", "other");
		ServiceConnectionListener listener = bind(owner);
		// The connect callback is expected first and the network callback second; an answer of 0
		// keeps the connection in g_2.
		assertEquals(List.of("com.example bind push", "network"), _calls);
		assertEquals(1, owner.g_2.size());

		// The name is null, so the expectations below rest only on the owner's maps, not on the
		// ComponentName.
		listener.onServiceDisconnected(null);
		assertEquals(Map.of(), owner.g_2);
		assertEquals(Map.of("S-9", "other"), owner.h_2);
		// The "push" entry "S-42" is filed as a report whose a is 42, the number after the dash.
		// "S-9" belongs to "other" and is not filed.
		assertEquals(42L, f_2.a().f().reports.get("S-42").a);
		assertFalse(f_2.a().f().reports.containsKey("S-9"));
	}

	@Test
	public void refusedOrInactiveConnectionsAreNotKept() {
		// An answer of -1 leaves g_2 empty straight after the connect.
		c refused = owner(-1);
		bind(refused);
		assertEquals(Map.of(), refused.g_2);

		// On an inactive owner the same connection object is expected to survive both connect and
		// disconnect. One call in total means only the refused owner's connect was recorded: the
		// refused owner got no network callback and the inactive owner's listener got no call at
		// all.
		c inactive = owner(0);
		inactive.b = d_2.inactive;
		b connection = inactive.g_2.get("push");
		bind(inactive).onServiceDisconnected(null);
		assertSame(connection, inactive.g_2.get("push"));
		assertEquals(1, _calls.size());
	}
}
