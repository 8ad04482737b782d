/*
 * Shows a launch advertisement, then opens the issue screen through the "tw.com.ct.view.Issue2"
 * intent action. The launch item comes from the app controller. With no item, the activity moves
 * on at once. With a video, it plays the first video and, when that ends, shows the first image or
 * moves on. With only images, it shows the first image for three seconds and then moves on; with
 * neither, it moves on at once.
 */
package tw.com.ct.view;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.com.melmerio.anr.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import tw.com.ct.app.MyApp;
import tw.com.ct.app.MyAppController;
import tw.com.ct.data.AdVO;
import tw.com.ct.data.IssueVO;
import tw.com.ct.data.LaunchItemVO;

public class ADLaunchActivity extends Activity {
	private ImageView _imgAd;
	private VideoView vvDisplayVideo;
	private LaunchItemVO launchItem;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_ad_lanucher);
		
		_imgAd = (ImageView)findViewById(R.id.imgAd);
		vvDisplayVideo = (VideoView)findViewById(R.id.vvDisplayVideo);
		
		launchItem = MyApp.getController().getLaunchItem();
		// A null launch item means nothing to show, and the return keeps onCreate from touching
		// the item's lists.
		if(launchItem == null) {
			startActivity(new Intent("tw.com.ct.view.Issue2"));
			finish();
			return;
		}
		if(launchItem.getVideoList().size() > 0) {
		
			// Only the first entry of the video list is played.
			vvDisplayVideo.setVideoPath(launchItem.getVideoList().get(0));
			vvDisplayVideo.setFocusable(true);
			MediaController mc = new MediaController(ADLaunchActivity.this);
			vvDisplayVideo.setMediaController(mc);
			vvDisplayVideo.setVisibility(View.VISIBLE);
			vvDisplayVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer vmp) {
						if(launchItem.getImageList().size() > 0) {
							// After playback, the first image is loaded through the app's own
							// loader overload and the video view is hidden so the image underneath
							// shows.
							MyApp.getImageLoader().displayImage(launchItem.getImageList().get(0).getImgUrl(), MyApp.getController().getIssues().get(0).getProductID(), MyAppController.getCurrentDate(),_imgAd,false);
							vvDisplayVideo.setVisibility(View.INVISIBLE);
						} else {
							startActivity(new Intent("tw.com.ct.view.Issue2"));
							finish();
						}
				}
			});
			vvDisplayVideo.start();
		} else if(launchItem.getImageList().size() > 0) {
			
			
			// With no video, only the first image is shown, through the shared ImageLoader
			// singleton.
			ImageLoader.getInstance().displayImage(launchItem.getImageList().get(0).getImgUrl(), _imgAd);

			// The timer runs 3000 ms with 1000 ms ticks; onTick does nothing, so the image simply
			// stays up for three seconds before close runs.
			CountDownTimer amountTimer = new CountDownTimer(3000,1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					
				}

				@Override
				public void onFinish() {
					close(_imgAd);
				}
			};
			amountTimer.start();
		} else {
			close(_imgAd);
		}
	}
	
	/**
	 * Starting the next screen and then finishing keeps the ad off the back stack, so Back from
	 * the issue screen does not return here.
	 */
	public void close(View v) {
		startActivity(new Intent("tw.com.ct.view.Issue2"));
		finish();
	}
}
