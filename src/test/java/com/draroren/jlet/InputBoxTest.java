/*
 * Tests InputBox as an activity started with an event type, a usable mode and a maximum length:
 * the mode sets the title and which characters the edit box accepts, the length caps the text, and
 * the OK and Cancel buttons set the result the caller reads.
 */
package com.draroren.jlet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.licensing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputBoxTest {

	/**
	 * Every test starts the box with these same extras, so the title, the accepted characters and
	 * the cap of 10 all come from here.
	 */
	private static InputBox start() {
		Intent intent = new Intent().putExtra("EVENT_TYPE", 30004).putExtra("usable_mode", 0x0110)
				.putExtra("max_length", 10);
		return Robolectric.buildActivity(InputBox.class, intent).setup().get();
	}

	@Test
	public void keypadInputTakesItsModesAndReturnsTheText() {
		InputBox box = start();
		TextView title = box.findViewById(R.id.myTitleView);
		EditText edit = box.findViewById(R.id.myEditBox);
		TextView count = box.findViewById(R.id.myCountView);
		assertEquals("English/Number", title.getText().toString());

		// The Hangul syllable is dropped, because this mode takes only English letters and digits.
		edit.append("\uac00");
		assertEquals("", edit.getText().toString());
		edit.append("ab1");
		assertEquals("ab1", edit.getText().toString());
		// For a max_length of 10 the counter shows the typed length over 9.
		assertEquals("(3/9)", count.getText().toString());

		box.findViewById(R.id.btnOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
		Intent result = shadowOf(box).getResultIntent();
		// OK answers with event type 30005, while Cancel hands back the 30004 the box was started
		// with.
		assertEquals(30005, result.getIntExtra("EVENT_TYPE", 0));
		assertEquals("ab1", result.getStringExtra("data"));
	}

	@Test
	public void pasteIsCutAtTheByteLimit() {
		EditText edit = start().findViewById(R.id.myEditBox);
		edit.append("ab1");
		// "ab1" plus ten more letters makes 13 characters; the append is cut to its first seven,
		// so the text stays at 10.
		edit.append("cdefghijkl");
		assertEquals("ab1cdefghi", edit.getText().toString());
	}

	@Test
	public void cancelReturnsCanceled() {
		InputBox box = start();
		box.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(box).getResultCode());
		assertEquals(30004, shadowOf(box).getResultIntent().getIntExtra("EVENT_TYPE", 0));
	}
}
