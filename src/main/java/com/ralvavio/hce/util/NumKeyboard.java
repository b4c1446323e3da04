/*
 * Runs an on-screen numeric keypad layout in the current activity that edits one shared EditText
 * in place of the system keyboard. setUp(EditText, Integer, boolean) stores the target field and
 * length cap in static state, slides the keypad up, measures its height on the first pre-draw and
 * binds every button. Each press goes first to the current screen's inputFromNumKey and then to
 * this class's inputFromNumKey, which edits the field around the caret. setUp must run before any
 * key press or before clear, since those paths read the stored field and cap. hide, show and
 * isShowing look up the layout on each call and report slide ends to the current screen.
 */
package com.ralvavio.hce.util;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralvavio.hce.R;

public class NumKeyboard {
	private static final String TAG = NumKeyboard.class.getSimpleName();
	/**
	 * The one field every key edits, shared by all static methods and replaced on each setUp.
	 */
	private static EditText input;
	/**
	 * Laid-out keypad height in pixels, captured on the first pre-draw after setUp; 0 until then.
	 */
	private static int height;
	/**
	 * The control key codes lie outside the digit values 0–9, so inputFromNumKey and the current
	 * screen can tell them apart from digits.
	 */
	public static int DONE=10;
	public static int BACK=-1;
	public static int CLEAR=11;
	/**
	 * Cap on text length for digit entry; a digit is added only while the text is shorter, so a
	 * cap of 4 stops at four characters.
	 */
	private static Integer maxInput = null;


	/*
	 * Use this method:
	 * - to set the input edittext for keyboard
	 */
	public static void setUp(EditText inputField,Integer maxInputLength,boolean hideInput){
		// Stored before the keypad is built because every key handler reads these later.
		input = inputField;
		maxInput=maxInputLength;
		setUp();
	}

	private static void setUp() {
		final RelativeLayout keyBoard = (RelativeLayout) Manager.getActivity().findViewById(R.id.keyboard);
		keyBoard.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(Manager.getActivity(),R.anim.move_up);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				Manager.getCurrentScreen().numKeyAnimationDone(true);
			}
		});
		keyBoard.startAnimation(a);
		// Tag false marks the height as not yet measured; the pre-draw listener reads it and flips
		// it once.
		keyBoard.setTag(false);
		ViewTreeObserver obs =  keyBoard.getViewTreeObserver();
		obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				Boolean settled= (Boolean)keyBoard.getTag();
				if(!settled){
					// Read at pre-draw, after layout, so the value is the laid-out size rather
					// than 0.
					height=keyBoard.getHeight();
					keyBoard.setTag(true);
				}
				// Returning true lets the draw go ahead. The listener removes itself after its
				// first pass.
				keyBoard.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		// Every key sends its code to the current screen first and then edits the field here, so
		// the screen sees the key before the text changes.
		Button btn=(Button) keyBoard.findViewById(R.id.btn1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getCurrentScreen().inputFromNumKey(1);
				inputFromNumKey(1);
			}
		});
		btn=(Button) keyBoard.findViewById(R.id.btn2);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getCurrentScreen().inputFromNumKey(2);
				inputFromNumKey(2);
			}
		});
		btn=(Button) keyBoard.findViewById(R.id.btn3);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getCurrentScreen().inputFromNumKey(3);
				inputFromNumKey(3);
			}
		});
		btn=(Button) keyBoard.findViewById(R.id.btn4);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getCurrentScreen().inputFromNumKey(4);
				inputFromNumKey(4);
			}
		});
		btn=(Button) keyBoard.findViewById(R.id.btn5);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getCurrentScreen().inputFromNumKey(5);
				inputFromNumKey(5);
			}
		});
		btn=(Button) keyBoard.findViewById(R.id.btn6);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getCurrentScreen().inputFromNumKey(6);
				inputFromNumKey(6);
			}
		});
		btn=(Button) keyBoard.findViewById(R.id.btn7);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getCurrentScreen().inputFromNumKey(7);
				inputFromNumKey(7);
			}
		});
		btn=(Button) keyBoard.findViewById(R.id.btn8);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getCurrentScreen().inputFromNumKey(8);
				inputFromNumKey(8);
			}
		});
		btn=(Button) keyBoard.findViewById(R.id.btn9);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getCurrentScreen().inputFromNumKey(9);
				inputFromNumKey(9);
			}
		});
		btn=(Button) keyBoard.findViewById(R.id.btn10);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button sends digit 0.
				Manager.getCurrentScreen().inputFromNumKey(0);
				inputFromNumKey(0);
			}
		});
		btn=(Button) keyBoard.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getCurrentScreen().inputFromNumKey(BACK);
				inputFromNumKey(BACK);
			}
		});
		// A long press on back clears the whole field; returning true consumes it, so the
		// short-press handler does not also fire.
		btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Manager.getCurrentScreen().inputFromNumKey(CLEAR);
				inputFromNumKey(CLEAR);
				return true;
			}
		});

		
		
		btn=(Button) keyBoard.findViewById(R.id.btnDone);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getCurrentScreen().inputFromNumKey(DONE);
				inputFromNumKey(DONE);
			}
		});
	}
	
	/**
	 * Slides the keypad down and sets it GONE only when the slide ends, so it stays VISIBLE while
	 * moving.
	 */
	public static void hide(){
		Log.i(TAG, "Hiding keyboard");
		final RelativeLayout keyBoard = (RelativeLayout) Manager.getActivity().findViewById(R.id.keyboard);
		Animation a = AnimationUtils.loadAnimation(Manager.getActivity(),R.anim.move_down);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The screen is told the keypad is leaving at the start of the slide, not at its
				// end.
				Manager.getCurrentScreen().numKeyAnimationDone(false);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				keyBoard.clearAnimation();
				keyBoard.setVisibility(View.GONE);
			}
		});
		// Only a visible keypad is animated, so a second hide does not replay the slide; the
		// screen then gets no numKeyAnimationDone(false), but the soft-input mode below is still
		// reset.
		if(keyBoard.getVisibility()==View.VISIBLE){
			keyBoard.startAnimation(a);
		}
		Manager.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
	}

	/**
	 * Same slide-up as setUp, but keeps the stored field, cap and button handlers.
	 */
	public static void show(){
		Log.i(TAG, "Showing keyboard");
		final RelativeLayout keyBoard = (RelativeLayout) Manager.getActivity().findViewById(R.id.keyboard);
		keyBoard.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(Manager.getActivity(),R.anim.move_up);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				Manager.getCurrentScreen().numKeyAnimationDone(true);
			}
		});
		keyBoard.startAnimation(a);
	}

	public static void inputFromNumKey(Integer i) {

		if (i==NumKeyboard.BACK) {
			if (input != null && input.getText().toString().length()!=0) {
				// Saved before setText so the caret can be placed from the old position.
				int selectPosition = input.getSelectionStart();
				if(input.getSelectionStart()!=input.getSelectionEnd()) {
					// A selected range is cut and the caret goes to its start: "12345" with 1–3
					// selected gives "145", caret 1.
					String s = input.getText().toString().substring(0, input.getSelectionStart()) + input.getText().toString().substring(input.getSelectionEnd(), input.getText().length());
					input.setText(s);
					input.setSelection(selectPosition);
				} else {
					if(input.getSelectionStart() == (input.getText().length())) {

						// Caret at the end: the last character is dropped and the caret stays at
						// the new end.
						input.setText(input.getText().toString().substring(0, input.getText().toString().length()-1));
						input.setSelection(input.getText().length());

					} else {
						// Caret inside the text: the character before it goes, e.g. "1234" with
						// caret 2 gives "134", caret 1. With the caret at 0 both pieces hold the
						// whole text, so nothing is deleted.
						int indexBeforeRemoveChar = 0;

						if (input.getSelectionStart()-1 >= 0) {
							indexBeforeRemoveChar = input.getSelectionStart() - 1;
						}

						if(input.getSelectionStart()!=input.getText().length()) {
							String s = input.getText().toString().substring(0, indexBeforeRemoveChar) + input.getText().toString().substring(input.getSelectionStart(), input.getText().length());
							input.setText(s);

							int i1 = 0;
							if (selectPosition-1 >= 0) {
								i1 = selectPosition - 1;
							}
							input.setSelection(i1);
						}
					}
				}
			}else {
					// Back on an empty field, or with no field set, closes the keypad and tells
					// the screen to go back.
					hide();
				Manager.getCurrentScreen().backFromNumKey();
			}
		} else if (i==NumKeyboard.DONE) {
			// DONE closes the keypad and hands the whole text to the screen.
			hide();
			Log.i(TAG, "Done is pressed");
			Manager.getCurrentScreen().doneFromNumKey(input.getText().toString());
		} else if (i==NumKeyboard.CLEAR) {
			// CLEAR empties the text but leaves the keypad open.
			input.setText("");
		} else {
			/*
			 * Set input-edittext text
			 */
			if (input.getText().toString().length()<maxInput) {
				Log.i(TAG,"Selector is on position : "+input.getSelectionStart()+" Length is "+input.getText().length()+" Text is "+input.getText().toString());
				// A digit goes in at the selection start and any selected text stays after it:
				// "12" with caret 1 and key 7 gives "172", caret 2. Nothing happens once the
				// length reaches maxInput.
				if (input.getSelectionStart()!=input.getText().length()) {
					int selectorPosition = input.getSelectionStart();
					String s = input.getText().toString().substring(0, input.getSelectionStart()) + i.toString() + input.getText().toString().substring(input.getSelectionStart(), input.getText().length());
					input.setText(s);
					input.setSelection(selectorPosition+1);
				} else {
					// Caret at the end: the digit is appended and the caret moves to the new end.
					String s = input.getText().toString() + i.toString();
					input.setText(s);
					input.setSelection(input.getText().length());
				}
				
			}
		}
	}

	/**
	 * Replaces the text of the input field with the given number of stars.
	 */
	private static void enterStarsInThisManyFields(int length) {
		input.setTextIsSelectable(false);
		input.setText("");
		
		// Each pass rebuilds the text from the current text plus one star, so length 3 gives
		// "***".
		for (int i = 0; i < length; i++) {
			input.setText(input.getText() +"*");
		}
		
		if(length==0){
			input.setText("");
		}
	}

	/**
	 * Empties the field directly, without telling the current screen.
	 */
	public static void clear() {
		input.setText("");
	}

	/**
	 * Returns 0 until the keypad has been drawn once after setUp.
	 */
	public static int getHeight() {
		return height;
	}

	/**
	 * Still true during the hide slide, since GONE is set only when the slide ends.
	 */
	public static boolean isShowing() {
		RelativeLayout keyBoard = (RelativeLayout) Manager.getActivity().findViewById(R.id.keyboard);
		return keyBoard.getVisibility()==View.VISIBLE;
	}
}
