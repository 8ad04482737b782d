/*
 * Shows a full-screen help page chosen by the layout id in the "dest" extra. help_issue_gallery is
 * shown as it is. help_summary and help_section both reuse help_general, whose single ImageButton
 * gets a landscape or portrait picture based on MyApp's orientation. With no extras or a zero
 * dest, the activity finishes at once. onConfigurationChanged reinflates the two picture variants
 * so the image follows rotation, and leaves the gallery layout alone.
 */
package tw.com.ct.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import cn.com.melmerio.anr.R;

import tw.com.ct.app.MyApp;

public class HelpActivity extends Activity {

    /**
     * Kept as a field so that onConfigurationChanged knows which help page is showing.
     */
    int layout ;
    private ImageButton img ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 when "dest" is absent, which the next check treats as nothing to
            // show.
            layout = bundle.getInt("dest");
            if(layout != 0){
                if (layout == R.layout.help_issue_gallery) {
                    setContentView(layout);
                } else if (layout == R.layout.help_summary) {
                    // The dest id only selects the picture; help_general is what actually gets
                    // inflated.
                    setContentView(R.layout.help_general);
                    img = (ImageButton) findViewById(R.id.helpImg);
                    if(MyApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                        img.setImageResource(R.drawable.summary_h);
                    else
                        img.setImageResource(R.drawable.summary_v);

                } else if (layout == R.layout.help_section) {
                    setContentView(R.layout.help_general);
                    img = (ImageButton) findViewById(R.id.helpImg);
                    if(MyApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                        img.setImageResource(R.drawable.section_h);
                    else
                        img.setImageResource(R.drawable.section_v);
                }
            }else
                finish();
        } else {
            // Without extras there is no page to show.
            finish();
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation comes from MyApp.getOrientation rather than newConfig, and the gallery page
        // is skipped because its layout has no orientation-specific picture.
        if(layout != 0 && layout != R.layout.help_issue_gallery){
            if (layout == R.layout.help_summary) {
                setContentView(R.layout.help_general);
                img = (ImageButton) findViewById(R.id.helpImg);
                if(MyApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                    img.setImageResource(R.drawable.summary_h);
                else
                    img.setImageResource(R.drawable.summary_v);

            } else if (layout == R.layout.help_section) {
                setContentView(R.layout.help_general);
                img = (ImageButton) findViewById(R.id.helpImg);
                if(MyApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                    img.setImageResource(R.drawable.section_h);
                else
                    img.setImageResource(R.drawable.section_v);
            }
        }
    }

    /**
     * Its public void signature taking a View fits an android:onClick attribute in a layout.
     */
    public void onClose(View view) {
        finish();
    }
}
