/*
 * Drives the DNHG work report. Product kinds and products are downloaded before each test. Picker
 * screens for old, new and ZEP goods add items through a chain of dialogs, and FrmWorkReportDNHG
 * collects the picks with a chosen visit and sends them as a wqreport message. The pickers work on
 * FDocument's selected goods list, which is cleared first so items do not carry over. Tests check
 * the sent XML content, the refusals for no visit, no goods or an eighth item, and that failed
 * downloads keep the stored products.
 */
package com.zenvilio.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilio.followme.data.CustVisit;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.GoodsItem;
import com.zenvilio.followme.data.TBProduct;
import com.zenvilio.followme.data.TBProductKind;
import com.zenvilio.followme.dnhg.FrmNewSelect;
import com.zenvilio.followme.dnhg.FrmOldSelect;
import com.zenvilio.followme.dnhg.FrmWorkReportDNHG;
import com.zenvilio.followme.dnhg.FrmZEPSelect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import posserver.PosServer;

public class DnhgReportTest extends ServerTest {

	@Before
	public void downloadProducts() throws Exception {
		FDocument.Instance().getSelectGoodsItemList().clear();
		FrmDataLoad load = Robolectric.buildActivity(FrmDataLoad.class).setup().get();
		for (int id : new int[] { R.id.dataload_productkind, R.id.dataload_product }) {
			clickAndWait(() -> load.findViewById(id).performClick());
		}
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Adds one product in a picker through its dialogs: kind, product, count (and money), each typed on a number keyboard. */
	private static void add(Activity picker, int addButton, int kind, int product, String... values) {
		// kind and product are list positions chosen in the first two dialogs; each value then
		// fills one further dialog, in order.
		picker.findViewById(addButton).performClick();
		shadowOf(dialog()).clickOnItem(kind);
		shadowOf(dialog()).clickOnItem(product);
		for (String v : values) {
			AlertDialog d = dialog();
			EditText box = (EditText) shadowOf(d).getView();
			// onCreateInputConnection fills the EditorInfo, and the class bits of its input type
			// must be TYPE_CLASS_NUMBER; decimal number input passes this check too.
			EditorInfo keyboard = new EditorInfo();
			box.onCreateInputConnection(keyboard);
			assertEquals(InputType.TYPE_CLASS_NUMBER, keyboard.inputType & InputType.TYPE_MASK_CLASS);
			box.setText(v);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs the work queued by OK, so the next dialog is showing
			// before the loop reads it.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens a picker from the report as the report starts it, picks, and hands the result back. */
	private static void pick(FrmWorkReportDNHG report, int selectButton, Class<? extends Activity> pickerClass,
			int addButton, int okButton, String... values) {
		report.findViewById(selectButton).performClick();
		Intent started = shadowOf(report).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(pickerClass, started).setup().get();
		// Always picks kind 0 and product 1, which reaches the server as product P2.
		add(picker, addButton, 0, 1, values);
		picker.findViewById(okButton).performClick();
		assertTrue(picker.isFinishing());
		// The picker's result code is handed back with no data intent, so the picks reach the
		// report other than through the result.
		shadowOf(report).receiveResult(started, shadowOf(picker).getResultCode(), null);
	}

	@Test
	public void downloadedProductsFillThePicker() {
		FrmOldSelect picker = Robolectric.buildActivity(FrmOldSelect.class).setup().get();
		// Kind 1, product 0, count 3 shows as the name, a line break, the spec, then the count.
		add(picker, R.id.frmoldselect_add, 1, 0, "3");
		ListView list = (ListView) picker.findViewById(R.id.frmoldselect_listview);
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.twocolumn_title);
		assertEquals("洗衣液\n2kg,数量:3", row.getText().toString());
	}

	@Test
	public void downloadsFailingMidwayKeepTheStoredProducts() throws Exception {
		FrmDataLoad load = Robolectric.buildActivity(FrmDataLoad.class).setup().get();
		for (String msgId : new String[] { "wqdlproductkind", "wqdlproduct" }) {
			server.items(msgId).remove(0);
			server.dropAfter(msgId, 1);
		}
		for (int id : new int[] { R.id.dataload_productkind, R.id.dataload_product }) {
			String error = clickAndWait(() -> load.findViewById(id).performClick());
			assertTrue(error, error.startsWith("IOException:"));
			// The refusal is set on the message id that belongs to the button just pressed.
			server.failNext(id == R.id.dataload_product ? "wqdlproduct" : "wqdlproductkind", "服务器忙");
			assertEquals("服务器忙", clickAndWait(() -> load.findViewById(id).performClick()));
		}
		List<TBProductKind> kinds = new ArrayList<TBProductKind>();
		List<TBProduct> products = new ArrayList<TBProduct>();
		DBHelper dbh = new DBHelper(app);
		dbh.ProductKindGet(kinds);
		dbh.ProductGet(products);
		dbh.CleanUp();
		// The database still holds the two kinds and three products from the first download.
		assertEquals(2, kinds.size());
		assertEquals(3, products.size());
	}

	@Test
	public void reportWithVisitAndGoodsReachesTheServer() throws Exception {
		CustVisit visit = new CustVisit();
		visit.setVID("V1");
		visit.setCustomerID("C9");
		visit.setCustomerName("华联超市");
		visit.setArriveTime(System.currentTimeMillis());
		DBHelper dbh = new DBHelper(app);
		// The visit is stored for the arrive button's dialog to offer; choosing item 0 attaches it
		// to the report.
		dbh.CustVisitAdd(visit);
		dbh.CleanUp();

		FrmWorkReportDNHG report = Robolectric.buildActivity(FrmWorkReportDNHG.class).setup().get();
		report.findViewById(R.id.dnhgreport_buttonarrive).performClick();
		shadowOf(dialog()).clickOnItem(0);
		pick(report, R.id.dnhgreport_oldselect, FrmOldSelect.class, R.id.frmoldselect_add, R.id.frmoldselect_ok, "2");
		// The new-goods picker takes a count and a money value. 1.5 and 10.15 reach the server as
		// 15 and 1015, and the single counts 2 and 3 appear as 20 and 30, so counts are scaled by
		// ten and money by a hundred.
		pick(report, R.id.dnhgreport_newselect, FrmNewSelect.class, R.id.frmnewselect_add, R.id.frmnewselect_ok,
				"1.5", "10.15");
		pick(report, R.id.dnhgreport_zepselect, FrmZEPSelect.class, R.id.frmzepselect_add, R.id.frmzepselect_ok, "3");
		((EditText) report.findViewById(R.id.dnhgreprt_remark)).setText("货架整理");
		assertEquals("上发成功", clickAndWait(() -> report.findViewById(R.id.frmworkreport_send).performClick()));
		List<Element> sent = server.received("wqreport");
		assertEquals(1, sent.size());
		assertEquals("V1", PosServer.text(sent.get(0), "VISITID"));
		assertEquals("dnhg", PosServer.text(sent.get(0), "REPORTKIND"));
		String content = PosServer.text(sent.get(0), "CONTENT");
		assertTrue(content, content.contains("<OLDGOODS><PRODUCT id='P2' name='玻璃清洁剂' spec='500ml' count='20' sum='0' /></OLDGOODS>"));
		assertTrue(content, content.contains("<NEWGOODS><PRODUCT id='P2' name='玻璃清洁剂' spec='500ml' count='15' sum='1015' /></NEWGOODS>"));
		assertTrue(content, content.contains("<ZEPGOODS><PRODUCT id='P2' name='玻璃清洁剂' spec='500ml' count='30' sum='0' /></ZEPGOODS>"));
		assertTrue(content, content.contains("<REMARK>货架整理</REMARK>"));
	}

	@Test
	public void reportIsRefusedWithoutVisitOrGoods() {
		FrmWorkReportDNHG report = Robolectric.buildActivity(FrmWorkReportDNHG.class).setup().get();
		// With no visit chosen the send is refused with one message, and with a visit but no goods
		// it is refused with another; in neither case does anything reach the server.
		report.findViewById(R.id.frmworkreport_send).performClick();
		assertEquals("必须选择签到或客户", shadowOf(dialog()).getMessage().toString());

		CustVisit visit = new CustVisit();
		visit.setVID("V2");
		DBHelper dbh = new DBHelper(app);
		dbh.CustVisitAdd(visit);
		dbh.CleanUp();
		report = Robolectric.buildActivity(FrmWorkReportDNHG.class).setup().get();
		report.findViewById(R.id.dnhgreport_buttonarrive).performClick();
		shadowOf(dialog()).clickOnItem(0);
		report.findViewById(R.id.frmworkreport_send).performClick();
		assertEquals("已有品类及今日进货不能都为空", shadowOf(dialog()).getMessage().toString());
		assertEquals(0, server.received("wqreport").size());
	}

	@Test
	public void pickerRefusesAnEighthItem() {
		// Seven items already in the shared list fill the picker's limit, so the add button shows
		// a toast instead of the kind dialog and the list stays at seven.
		for (int i = 0; i < 7; i++) {
			GoodsItem item = new GoodsItem();
			item.setCount("1");
			FDocument.Instance().getSelectGoodsItemList().add(item);
		}
		// Clearing earlier dialogs lets a null latest dialog prove that none opened.
		ShadowAlertDialog.reset();
		FrmOldSelect picker = Robolectric.buildActivity(FrmOldSelect.class).setup().get();
		picker.findViewById(R.id.frmoldselect_add).performClick();
		assertEquals("最多只允许7个项目", ShadowToast.getTextOfLatestToast());
		assertEquals(null, dialog());
		assertEquals(7, FDocument.Instance().getSelectGoodsItemList().size());
	}
}
