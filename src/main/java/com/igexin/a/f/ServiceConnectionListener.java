/*
 * Keeps the owner's table of service entries in step with a bound service connecting and
 * disconnecting. Each callback acts only while owner.b equals d_2.active and c.access$2100 yields
 * a key for this listener, and that key selects the entry in owner.g_2.
 */
package com.igexin.a.f;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.igexin.a.b.d_2;
import com.igexin.a.b.f_2;
import com.igexin.a.e.c.l;

import java.util.List;

class ServiceConnectionListener
  implements ServiceConnection
{
  final c owner;

  ServiceConnectionListener(c owner)
  {
    this.owner = owner;
  }

  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    if (this.owner.b == d_2.active)
    {
      String key = c.access$2100(this.owner, this);
      if (key != null)
      {
        b connection = this.owner.g_2.get(key);
        try
        {
          connection.a(com.igexin.sdk.aidl.c.a(binder));
          this.owner.g_2.put(connection.e(), connection);
          // Put and remove both use the entry's own e() key, so a -1 from onASNLConnected, or any
          // exception above, undoes the put; onASNLNetworkConnected runs only while g.n is true.
          if (connection.c().onASNLConnected(connection.a(), connection.b(), connection.e(), 0L) == -1)
          {
            this.owner.g_2.remove(connection.e());
          }
          else if (com.igexin.a.b.g.n)
          {
            connection.c().onASNLNetworkConnected();
          }
        }
        catch (Exception e)
        {
          this.owner.g_2.remove(connection.e());
        }
      }
    }
  }

  public void onServiceDisconnected(ComponentName name)
  {
    if (this.owner.b == d_2.active)
    {
      String key = c.access$2100(this.owner, this);
      if (key != null)
      {
        b connection = this.owner.g_2.get(key);
        this.owner.g_2.remove(key);
        List<String> list = this.owner.c(connection.e());
        if (list.size() != 0)
        {
          for (int i = 0; i < list.size(); i++)
          {
            String entry = list.get(i);
            // "S-" entries carry a numeric id that gets reported again
            if (entry.startsWith("S-"))
            {
              l item = new l();
              // substring(2) drops the prefix, so "S-42" becomes 42; a non-numeric tail throws
              // NumberFormatException out of this callback.
              item.a = Long.valueOf(entry.substring(2));
              f_2.a().f().a("S-" + item.a, item);
            }
            this.owner.h_2.remove(entry);
          }
        }
      }
    }
  }
}
