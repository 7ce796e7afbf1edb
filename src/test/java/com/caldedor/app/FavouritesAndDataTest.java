/*
 * Drives the favourites dialog, screenshot sharing, the server-address store and the favourites
 * grid adapter. The dialog tests fill slots through pick(), which moves from the favourites dialog
 * to the shortcut picker and back. They then check what AppUtils stored under the collect_N keys.
 * Images are compared by the drawable resource each ImageView was built from.
 */
package com.caldedor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriro.data.AddressManager;
import com.zalriro.service.ImageService;
import com.zalriro.utils.AppUtils;
import com.zalriro.view.CollectBaseAdapter;
import com.zalriro.view.CollectDialog;
import com.zalriro.view.CollectEditDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FavouritesAndDataTest extends AppHost {

	/**
	 * The drawable resource id the view's image was created from, as Robolectric records it.
	 */
	private static int image(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Clicking a slot must hide the favourites dialog and show a picker of 16 shortcuts. After a
	 * shortcut click it returns whatever dialog shows next: the favourites dialog again, or an
	 * alert.
	 */
	private Dialog pick(Dialog collect, int slot, int shortcut) {
		collect.findViewById(slot).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof CollectEditDialog && edit.isShowing());
		assertFalse(collect.isShowing());
		GridView grid = (GridView) edit.findViewById(R.id.gridview);
		assertEquals(16, grid.getAdapter().getCount());
		grid.performItemClick(null, shortcut, shortcut);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void anEmptySlotTakesAShortcutWhichThenLoadsItsPage() {
		startMain();
		shadowOf(main).clickMenuItem(R.id.collect);
		Dialog collect = ShadowDialog.getLatestDialog();
		assertTrue(collect instanceof CollectDialog);
		Dialog reopened = pick(collect, R.id.c_item_0, 1);
		assertTrue(reopened instanceof CollectDialog && reopened.isShowing());
		assertEquals(R.drawable.c_pkarea, AppUtils.getInt(app, "collect_0"));
		assertEquals("/pks/prepare", AppUtils.getString(app, "collect_url_0"));
		View content = reopened.getWindow().getDecorView();
		assertEquals(R.drawable.c_pkarea, image(content, R.id.c_item_image_0));
		assertEquals(R.drawable.c_pkarea_txt, image(content, R.id.c_item_image_txt_0));
		assertEquals(main.getString(R.string.c_str_tip_3), text(content, R.id.c_operation_tip));
		content.findViewById(R.id.c_item_0).performClick();
		assertFalse(reopened.isShowing());
		assertTrue(lastUrl(), lastUrl().startsWith("http://app.sample-server.example/pks/prepare?version=5.0&udid="));
	}

	@Test
	public void aStoredShortcutIsRefusedAndEditModeReplacesCaptions() {
		// Slot 0 already holds the PK area at start, so choosing it again for slot 1 brings the
		// duplicate alert and leaves collect_1 at -1.
		AppUtils.putInt(app, "collect_0", R.drawable.c_pkarea);
		AppUtils.putInt(app, "collect_txt_0", R.drawable.c_pkarea_txt);
		AppUtils.putString(app, "collect_url_0", "/pks/prepare");
		startMain();
		shadowOf(main).clickMenuItem(R.id.collect);
		Dialog collect = ShadowDialog.getLatestDialog();
		assertFalse(pick(collect, R.id.c_item_1, 1) instanceof CollectDialog);
		assertEquals("快捷键已经存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(-1, AppUtils.getInt(app, "collect_1"));

		shadowOf(main).clickMenuItem(R.id.collect);
		collect = ShadowDialog.getLatestDialog();
		// Slot 6 switches to edit mode, which shows the second tip and the change caption; picking
		// shortcut 2 for filled slot 0 then overwrites it.
		collect.findViewById(R.id.c_item_6).performClick();
		assertEquals(main.getString(R.string.c_str_tip_2), text(collect.getWindow().getDecorView(), R.id.c_operation_tip));
		assertEquals(R.drawable.c_change_txt, image(collect.getWindow().getDecorView(), R.id.c_item_image_txt_0));
		Dialog replaced = pick(collect, R.id.c_item_0, 2);
		assertEquals(R.drawable.c_general, AppUtils.getInt(app, "collect_0"));
		assertEquals(R.drawable.c_general_txt, image(replaced.getWindow().getDecorView(), R.id.c_item_image_txt_0));
	}

	@Test
	public void shareSavesAScreenshotAndOpensTheChooserForIt() throws Exception {
		startMain();
		shadowOf(main).clickMenuItem(R.id.share);
		idle();
		// The screenshot path is stored under file_path, and the file must begin with the four PNG
		// signature bytes.
		String path = AppUtils.getString(app, "file_path");
		assertEquals(ImageService.getShareImagePath(main), path);
		byte[] png = Files.readAllBytes(Paths.get(path));
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(path, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// An activity that was only created, never laid out, gets the sdk_message toast instead of
		// a share.
		MainActivity hidden = Robolectric.buildActivity(MainActivity.class).create().get();
		hidden.shareToSNS(hidden);
		idle();
		assertEquals(main.getString(R.string.sdk_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressStoreKeepsTheDefaultRowFirstAndFallsBackToTheAppAddress() {
		AddressManager addresses = new AddressManager(app);
		assertTrue(addresses.isExist());
		assertEquals(2, addresses.saveAddress("测试服务器", "test.sample-server.example", null));
		assertEquals(3, addresses.saveAddress("备用服务器", "b.sample-server.example", "pay.b.sample-server.example"));
		List<Map<String, String>> rows = addresses.getAddresses();
		assertEquals(3, rows.size());
		assertEquals("生产服务器", rows.get(0).get("name"));
		assertEquals("pay.sample-server.example", rows.get(0).get("pay_address"));
		assertEquals("test.sample-server.example", rows.get(1).get("pay_address"));
		assertEquals("pay.b.sample-server.example", rows.get(2).get("pay_address"));
	}

	@Test
	public void collectGridShowsItemsATipCellAndEditCaptions() {
		// Eight entries, the last drawn as the tip cell; entry 1 carries the editor caption, which
		// edit mode keeps while the others switch to c_change_txt.
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 8; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("item_image", R.drawable.c_army);
			item.put("item_image_txt", i == 1 ? R.drawable.c_edidor_txt : R.drawable.c_army_txt);
			data.add(item);
		}
		CollectBaseAdapter adapter = new CollectBaseAdapter(app, data);
		adapter.setText("点击编辑");
		View first = adapter.getView(0, null, null);
		assertEquals(R.drawable.c_army, image(first, R.id.item_image));
		assertEquals(R.drawable.c_army_txt, image(first, R.id.item_image_txt));
		View tip = adapter.getView(7, null, null);
		assertEquals("点击编辑", ((TextView) tip).getText().toString());
		adapter.setEdit(true);
		assertEquals(R.drawable.c_change_txt, image(adapter.getView(0, first, null), R.id.item_image_txt));
		// The grid hands the scrolled-away tip cell back for another position.
		assertEquals(R.drawable.c_army, image(adapter.getView(2, tip, null), R.id.item_image));
		assertEquals(R.drawable.c_edidor_txt, image(adapter.getView(1, null, null), R.id.item_image_txt));
	}
}
