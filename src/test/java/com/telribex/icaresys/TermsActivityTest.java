package com.telribex.icaresys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.telribex.icaresys.activities.TermsActivity;
import com.telribex.icaresys.tools.URLDrawable;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

	private static Activity terms(String from) {
		return Robolectric.buildActivity(TermsActivity.class, new Intent().putExtra("from", from)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void termsAndAboutShowTheirArticleWithItsImage() throws Exception {
		Stand.server();
		String[][] cases = { { "userterms", "护工服务协议", "护工应按订单约定" }, { "about", "关于我们", "专业的陪护服务" } };
		for (String[] c : cases) {
			Activity a = terms(c[0]);
			TextView content = (TextView) a.findViewById(R.id.tv_content);
			Stand.waitFor("article", () -> content.getText().length() > 0);
			assertEquals(c[1], text(a, R.id.tv_title));
			assertTrue(content.getText().toString().contains(c[2]));
			Spanned body = (Spanned) content.getText();
			ImageSpan[] images = body.getSpans(0, body.length(), ImageSpan.class);
			assertEquals(1, images.length);
			URLDrawable image = (URLDrawable) images[0].getDrawable();
			// Robolectric records the resource a drawable was made from, so any value other than
			// default_image means the fetched image has taken its place.
			Stand.waitFor("image", () -> shadowOf(shown(image)).getCreatedFromResId() != R.drawable.default_image);
			assertEquals("a small image keeps its size", 32, shown(image).getBounds().width());
		}
	}

	/** What the image shows: the default one until the article's image has come. */
	private static Drawable shown(URLDrawable d) {
		try {
			Field f = URLDrawable.class.getDeclaredField("drawable");
			f.setAccessible(true);
			return (Drawable) f.get(d);
		} catch (ReflectiveOperationException e) {
			// The exception is rethrown unchecked because shown runs inside the BooleanSupplier
			// given to waitFor, which cannot throw checked exceptions.
			throw new AssertionError(e);
		}
	}

	@Test
	public void companySendsNoRequest() {
		Activity a = terms("company");
		assertEquals("公司简介", text(a, R.id.tv_title));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
