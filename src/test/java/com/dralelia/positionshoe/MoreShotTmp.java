package com.dralelia.positionshoe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dralelia.positionshoe.activity.*;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreShotTmp extends OtherScreensTest {
	static void shot(Activity a, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream f = new FileOutputStream("/tmp/more-view/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
	}

	@Test
	public void shots() throws Exception {
		TestSupport.freshProcess();
		login("截图");
		int b = baby("小明");
		String imei = shoe(b);
		fix(imei, "08:00:00", 0, "学校", -1);
		fix(imei, "08:30:00", 1, "文化路", -1);
		fix(imei, "09:00:00", 2, "公园", 80);
		baby("二宝");
		LocationActivity a = location(b);
		settle(() -> "公园".equals(text(a.findViewById(com.dralelia.shoe.R.id.map), com.dralelia.shoe.R.id.snippet)));
		shot(a, "loc");
		a.findViewById(com.dralelia.shoe.R.id.titlephoto).performClick();
		shot(a, "loc_modes");
		a.findViewById(com.dralelia.shoe.R.id.titlephoto).performClick();
		a.toggle();
		shot(a, "loc_menu");
		shot(start(MybabyActivity.class, new Intent()), "mybaby");
		shot(start(ShoesManagerActivity.class, new Intent()), "shoes");
		shot(start(AddFenceActivity.class, new Intent()), "addfence");
		shot(start(ChangeFenceActivity.class, new Intent().putExtra("name", "家").putExtra("radius", 100).putExtra("lag", 30.5).putExtra("log", 114.3).putExtra("id", 1)), "changefence");
	}
}
