/*
 * Advances the splash screen's looper clock 100 ms at a time, for up to 10 s, until the splash
 * screen starts an activity. MainActivity is then launched with that intent and polled until the
 * hot tab's list has items, and each row is bound once to print its tag and like count.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mirevio.koudt.R;
import com.mirevio.koudt.activity.MainActivity;
import com.mirevio.koudt.activity.SplashActivity;
import com.mirevio.koudt.fragment.HotFragment;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the stand-in backend, points the proxy setting at it, runs the
 * app from its launcher under Robolectric and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server/seed"));
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", String.valueOf(server.port()));
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = null;
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof HotFragment && list == null) {
                    list = (RecyclerView) f.getView().findViewById(R.id.lv_collect);
                }
            }
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                break;
            }
            Thread.sleep(20);
        }
        StringBuilder out = new StringBuilder("\n== main screen: tab ")
                .append(((TextView) main.findViewById(R.id.tv_hot)).getText()).append('\n');
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.append(String.format("%2d. %s  likes %s%n", i + 1, holder.itemView.findViewById(R.id.iv_icon).getTag(),
                    ((TextView) holder.itemView.findViewById(R.id.tv_zancount)).getText()));
        }
        System.out.println(out);
        server.stop();
    }
}
