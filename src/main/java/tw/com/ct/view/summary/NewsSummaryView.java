/*
 * A FrameLayout that inflates summary_page_view at construction and exposes its imgPage ImageView
 * through getImageView. loadPage only stores the given page, and the constructor keeps the product
 * ID and version.
 */
package tw.com.ct.view.summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.melmerio.anr.R;

import tw.com.ct.data.PageVO;

public class NewsSummaryView extends FrameLayout {		
	private String productId;
	private String version;	
	
	private PageVO page;
	
	private ImageView imgPage;

	public void loadPage(PageVO page) {
		this.page = page;
	}

	public ImageView getImageView() {
		return imgPage;
	}

	public NewsSummaryView(Context context, String productId, String version) {		
		super(context);
		this.productId = productId;
		this.version = version;	
		loadLayout(context);
	}

	private void loadLayout(Context context) {		
		// Inflated with no parent, so addView below attaches it as the only child.
		View v = LayoutInflater.from(context).inflate(R.layout.summary_page_view, null);
		imgPage = (ImageView)v.findViewById(R.id.imgPage);
		this.addView(v);		
	}
}
