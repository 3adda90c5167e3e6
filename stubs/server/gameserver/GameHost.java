/*
 * A stand-in for the device that hosts the game: runs MainActivity under Robolectric with the game
 * server stand-in started, advances the main looper for host.seconds seconds (8 by default) and
 * prints each scene the director shows, with the texts of its labels and the buttons on it.
 */
package gameserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torlelia.englishdaren.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void run() throws Exception {
        GameServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        long millis = Long.getLong("host.seconds", 8) * 1000;
        String shown = "";
        for (long ms = 0; ms < millis; ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            String scene = describe(CCDirector.sharedDirector().getRunningScene());
            if (!scene.equals(shown)) {
                System.out.println(shown = scene);
            }
        }
    }

    /** The scene's layer, the texts of its labels and its buttons, named by what they call. */
    static String describe(CCNode scene) {
        List<String> labels = new ArrayList<String>();
        List<String> buttons = new ArrayList<String>();
        collect(scene, labels, buttons);
        String layer = scene.getChildren().isEmpty() ? "" : scene.getChildren().get(0).getClass().getSimpleName();
        return layer + " labels " + labels + " buttons " + buttons;
    }

    private static void collect(CCNode node, List<String> labels, List<String> buttons) {
        if (node instanceof CCLabel) {
            labels.add(((CCLabel) node).getString());
        } else if (node instanceof CCMenuItem) {
            buttons.add(((CCMenuItem) node).getSelector());
        }
        for (CCNode child : node.getChildren()) {
            collect(child, labels, buttons);
        }
    }
}
