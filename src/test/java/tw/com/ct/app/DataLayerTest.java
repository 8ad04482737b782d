package tw.com.ct.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import tw.com.ct.data.GroupVO;
import tw.com.ct.data.IssueVO;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	@Test
	public void issueListLoadsFromTheServer() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		MyApp.init(act);
		MyApp.getController().init(act);
		ArrayList<IssueVO> issues = MyApp.getController().getIssues();
		assertEquals("D01", issues.get(0).getProductID());
		ArrayList<GroupVO> groups = MyApp.getDAO().getGroupList();
		assertEquals(2, groups.size());
		assertTrue(groups.get(0).getItemList().get(0).getIssue() != null);
		assertNotNull(MyApp.getDAO().getLaunchItem());
	}
}
