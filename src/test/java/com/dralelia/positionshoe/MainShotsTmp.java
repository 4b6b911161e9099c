package com.dralelia.positionshoe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dralelia.positionshoe.activity.*;
import com.dralelia.shoe.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainShotsTmp {
	static void shot(View v, String name) throws Exception {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/art-main/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test
	public void shots() throws Exception {
		TestSupport.server();
		String sid = TestSupport.logIn(TestSupport.newUser("x"));
		int id = TestSupport.post("addBaby", "sessionid", sid, "name", "大宝", "sex", "1", "birthday", "2020-01-01", "callyou", "爸爸").getInt("data");
		TestSupport.post("addBaby", "sessionid", sid, "name", "二宝", "sex", "1", "birthday", "2020-01-01", "callyou", "爸爸");
		TestSupport.post("addBaby", "sessionid", sid, "name", "三宝", "sex", "1", "birthday", "2020-01-01", "callyou", "爸爸");
		Activity a = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		TestSupport.waitFor(() -> ((android.widget.ListView) a.findViewById(R.id.lst_personal_center)).getAdapter().getCount() == 3);
		shot(a.getWindow().getDecorView(), "my");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BabyManagerActivity.class).putExtra("babyid", "" + id).putExtra("name", "大宝").putExtra("imei", "860000000000001").putExtra("electricQuantity", "80").putExtra("isMyBaby", 1);
		Activity m = Robolectric.buildActivity(BabyManagerActivity.class, i).setup().get();
		TestSupport.waitFor(() -> ((android.widget.ListView) m.findViewById(R.id.listview_mode)).getAdapter().getCount() == 5);
		Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle();
		shot(m.getWindow().getDecorView(), "manager");
		Activity add = Robolectric.buildActivity(BabyAddActivity.class, new Intent(RuntimeEnvironment.getApplication(), BabyAddActivity.class).putExtra("babyid", "-2")).setup().get();
		shot(add.getWindow().getDecorView(), "add");
		add.findViewById(R.id.call_name_baby_add).performClick();
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "callname");
		Activity b = Robolectric.buildActivity(BindingShoeActivity.class, new Intent(RuntimeEnvironment.getApplication(), BindingShoeActivity.class).putExtra("res", -1).putExtra("byid", id)).setup().get();
		shot(b.getWindow().getDecorView(), "binding");
		Activity s = Robolectric.buildActivity(ShoeInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShoeInfoActivity.class).putExtra("imei", "860000000000001")).setup().get();
		shot(s.getWindow().getDecorView(), "shoeinfo");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shot(main.getWindow().getDecorView(), "main");
		shot(android.view.LayoutInflater.from(main).inflate(R.layout.guid_popwindow, null), "pop");
	}
}
