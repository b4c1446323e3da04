package com.ralvavio.hce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host (README: "Start the app"): MainActivity launched as Android's
 * launcher would, against the backend stand-in. Prints the screen it shows and saves a picture
 * of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity activity = WalletTestSupport.launch().get();
        WalletTestSupport.waitFor("a screen", () -> com.ralvavio.hce.util.Manager.getCurrentScreen() != null);
        System.out.println("Screen: " + WalletTestSupport.describe());
        System.out.println("Picture: " + WalletTestSupport.savePicture(activity, "screen.png").getAbsolutePath());
    }
}
