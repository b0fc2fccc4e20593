/*
 * Walks the app start under Robolectric: types the sample account into the login screen, follows
 * to the home screen, and switches to the report tab. Each screen is saved as a PNG so its look
 * can be checked by eye. It relies on AppTestBase for the local service and the reset statics.
 */
package talsalio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start (README): the service stand-in with the sample data, LoginActivity under
 * Robolectric, the sample account typed in and the button pressed; each screen reached is drawn
 * to target/screens/. Run on its own: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {
    @Test
    public void start() throws IOException {
        System.out.println("Instagram service stand-in: " + service.apiBase());
        LoginActivity login = typeLogin("sample_user", "sample-pass");
        draw(login, "login");
        HomeActivity home = next(login, HomeActivity.class);
        // Advancing the main looper's clock lets delayed posts, such as auto-scroll pages and
        // loads, run before the screen is drawn.
        idleFor(3000);
        draw(home, "home");
        // Pressing the bottom navigation item switches home to its report view.
        home.findViewById(com.followertracker.analyzer.R.id.navigation_notifications).performClick();
        idleFor(3000);
        draw(home, "report");
    }

    private static void draw(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The decor view has the size of the configured qualifiers: 360x640 dp at xhdpi, which is
        // twice as dense, gives 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens when it is missing, so the first run can write there.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
