/*
 * Runs one startup step chosen by type. Type 0 reads the application locales from
 * AppCompatDelegate; any other value writes the app's ART profile through ProfileInstaller, using
 * the stored context.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.profileinstaller.ProfileInstaller;

public final class StartupTask implements Runnable {
    public final int type;
    public final Context context;

    public StartupTask(Context context, int type) {
        this.type=type;
        this.context = context;
    }

    @Override
    public final void run() {
        switch(type){
            case 0:AppCompatDelegate.getApplicationLocales();break;
            case 1:ProfileInstaller.writeProfile(context);break;
            default:ProfileInstaller.writeProfile(context);break;
        }
    }
}
