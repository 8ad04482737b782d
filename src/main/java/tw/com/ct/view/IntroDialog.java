/*
 * Shows an intro as a title-less dialog with a transparent window background. IntroAdapter
 * supplies the pages for a ViewPager, and a LinePageIndicator follows them; the OK button closes
 * the dialog. The three constructors pass straight through to Dialog.
 */
package tw.com.ct.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.com.melmerio.anr.R;

import com.viewpagerindicator.LinePageIndicator;

public class IntroDialog extends Dialog implements View.OnClickListener {
    public IntroDialog(Context context) {
        super(context);
    }

    public IntroDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected IntroDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window lets only the intro layout's own shapes show.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.intro_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.intro_recycler_view);
        IntroAdapter introAdapter = new IntroAdapter();
        viewPager.setAdapter(introAdapter);
        LinePageIndicator titleIndicator = (LinePageIndicator)findViewById(R.id.indicator);
        // The indicator is attached after the pager gets its adapter, since LinePageIndicator
        // rejects a pager without one.
        titleIndicator.setViewPager(viewPager);
        Button btn_ok = (Button) findViewById(R.id.ok);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        cancel();
    }
}
