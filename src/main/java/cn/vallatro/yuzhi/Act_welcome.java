/*
 * Plays the splash animation and then opens Act_home. Four dots each slide in for one second, then
 * switch to a reversing "breathing" loop. Only the end of the first dot's loop starts the exit:
 * all four dots move outward, the logo runs animationSet, the dots are hidden when the fourth
 * dot's move ends, and the set's end opens Act_home and finishes. animationSet is created empty in
 * initView and filled in onWindowFocusChanged, once the logo has a laid-out position.
 */
package cn.vallatro.yuzhi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 
 * 欢迎界面
 */
public class Act_welcome extends Act_base {
	ImageView iv;
	ImageView iv_1;
	ImageView iv_2;
	ImageView iv_3;
	ImageView iv_4;
	private int iv_top;

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	private Animation animation = null;
	private Context mContext;
	TranslateAnimation translateAnimation0;
	TranslateAnimation translateAnimation1_1;
	TranslateAnimation translateAnimation2_2;
	TranslateAnimation translateAnimation3_3;
	TranslateAnimation translateAnimation4_4;
	TranslateAnimation translateAnimation4_4_4;
	/**
	 * Created with a shared interpolator and started by dot 1's breathing end, about six seconds
	 * after the dots begin, so onWindowFocusChanged must have added its children by then.
	 */
	private AnimationSet animationSet;

	@Override
	protected void initView() {
		setContentView(R.layout.act_welcome);
		mContext = this;

		iv = (ImageView) findViewById(R.id.iv_slogo);
		iv_1 = (ImageView) findViewById(R.id.iv_doto1_welcome);
		iv_2 = (ImageView) findViewById(R.id.iv_doto2_welcome);
		iv_3 = (ImageView) findViewById(R.id.iv_doto3_welcome);
		iv_4 = (ImageView) findViewById(R.id.iv_doto4_welcome);

		iv.clearAnimation();
		animation = AnimationUtils.loadAnimation(mContext, R.anim.scale);
		iv.setImageResource(R.drawable.slogo);
		iv.setAnimation(animation);

		/**
		 * doto动画
		 */
		TranslateAnimation translateAnimation1 = new TranslateAnimation(-200f,
				0f, -50f, 0f);
		// From-values are offsets from the dot's laid-out place and to-values are zero, so each
		// dot slides into its layout position; dot 1 starts 200 px left and 50 px up.
		translateAnimation1.setDuration(1000);
		iv_1.setAnimation(translateAnimation1);
		translateAnimation1.start();

		TranslateAnimation translateAnimation2 = new TranslateAnimation(500f,
				0f, -50f, 0f);
		translateAnimation2.setDuration(1000);
		iv_2.setAnimation(translateAnimation2);
		translateAnimation2.start();

		TranslateAnimation translateAnimation3 = new TranslateAnimation(200f,
				0f, 50f, 0f);
		translateAnimation3.setDuration(1000);
		iv_3.setAnimation(translateAnimation3);
		translateAnimation3.start();

		TranslateAnimation translateAnimation4 = new TranslateAnimation(-200f,
				0f, 50f, 0f);
		translateAnimation4.setDuration(1000);
		iv_4.setAnimation(translateAnimation4);
		translateAnimation4.start();
		/**
		 * 呼吸变化
		 */
		translateAnimation1_1 = new TranslateAnimation(0f, -20f, 0f, -30f);
		translateAnimation1_1.setDuration(1000);
		// A repeat count of 4 gives five passes. Animation.REVERSE makes the passes
		// alternate out and back. Because the count is odd, the last pass ends on the far offset.
		translateAnimation1_1.setRepeatCount(4);
		translateAnimation1_1.setRepeatMode(Animation.REVERSE);

		translateAnimation2_2 = new TranslateAnimation(0f, 0f, 0f, 20f);
		translateAnimation2_2.setDuration(1000);
		translateAnimation2_2.setRepeatCount(4);
		translateAnimation2_2.setRepeatMode(Animation.REVERSE);

		translateAnimation3_3 = new TranslateAnimation(0f, -20f, 0f, 30f);
		translateAnimation3_3.setDuration(1000);
		translateAnimation3_3.setRepeatCount(4);
		translateAnimation3_3.setRepeatMode(Animation.REVERSE);

		translateAnimation4_4 = new TranslateAnimation(0f, 20f, 0f, 20f);
		translateAnimation4_4.setDuration(1000);
		translateAnimation4_4.setRepeatCount(4);
		translateAnimation4_4.setRepeatMode(Animation.REVERSE);

		/**
		 * 聚拢动画
		 */
		translateAnimation4_4_4 = new TranslateAnimation(0f, -200f, 0f, 50f);
		// Kept in a field so its listener, attached below, can hide all four dots when it ends;
		// the other three exits are built inside a listener and have no end handler.
		translateAnimation4_4_4.setDuration(1000);

		/**
		 * 组合动画
		 */
		animationSet = new AnimationSet(true);

		// Each entry listener puts its dot onto the breathing animation when the slide-in ends;
		// setAnimation replaces the finished entry animation on the view.
		translateAnimation1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				iv_1.setAnimation(translateAnimation1_1);
				translateAnimation1_1.start();
			}
		});

		translateAnimation2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				iv_2.setAnimation(translateAnimation2_2);
				translateAnimation2_2.start();
			}
		});

		translateAnimation3.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				iv_3.setAnimation(translateAnimation3_3);
				translateAnimation3_3.start();
			}
		});

		translateAnimation4.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				iv_4.setAnimation(translateAnimation4_4);
				translateAnimation4_4.start();
			}
		});

		// Only dot 1's breathing end drives the exit; the other three loops have no end listener
		// and, with equal durations and repeat counts, finish at about the same time.
		translateAnimation1_1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// These exits start from zero, the layout position, since a finished breathing
				// loop leaves no offset, and head back to roughly the offset each dot entered
				// from, e.g. dot 1 ends 220 px left where it entered 200 px left.
				TranslateAnimation translateAnimation1 = new TranslateAnimation(
						0f, -220f, 0f, -50f);
				translateAnimation1.setDuration(1000);
				iv_1.setAnimation(translateAnimation1);
				translateAnimation1.start();

				TranslateAnimation translateAnimation2 = new TranslateAnimation(
						0f, 500f, 0f, -50f);
				translateAnimation2.setDuration(1000);
				iv_2.setAnimation(translateAnimation2);
				translateAnimation2.start();

				TranslateAnimation translateAnimation3 = new TranslateAnimation(
						0f, 200f, 0f, 50f);
				translateAnimation3.setDuration(1000);
				iv_3.setAnimation(translateAnimation3);
				translateAnimation3.start();

				iv_4.setAnimation(translateAnimation4_4_4);
				translateAnimation4_4_4.start();

				iv.setAnimation(animationSet);
				animationSet.start();
			}
		});

		translateAnimation4_4_4.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// Hiding all four here covers dots 1 to 3 as well, whose exits have the same
				// one-second duration and no listener of their own.
				iv_4.setVisibility(View.GONE);
				iv_1.setVisibility(View.GONE);
				iv_2.setVisibility(View.GONE);
				iv_3.setVisibility(View.GONE);
			}
		});

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// Shows the title view in the logo's place, then launches Act_home and finishes,
				// so going back from Act_home does not return to the splash.
				findViewById(R.id.title_welcome).setVisibility(View.VISIBLE);
				iv.setVisibility(View.GONE);

				Intent intent = new Intent(Act_welcome.this, Act_home.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Top and height are still zero in initView because layout has not run; the first focus
		// gain comes after layout, so the measured values are read here.
		if (hasFocus && animationSet.getAnimations().isEmpty()) {
			iv_top = iv.getTop();

			animation = AnimationUtils.loadAnimation(mContext,
					R.anim.scale_small);
			// Only the first focus gain adds the two children. A later one, after the notification
			// shade was pulled down for example, finds them in the set and adds nothing.
			animationSet.addAnimation(animation);

			// Moves the logo up by its top plus half its height, bringing its centre toward the
			// parent's top edge; e.g. top 400 and height 200 give -500, so a centre at 500 moves
			// to 0.
			translateAnimation0 = new TranslateAnimation(0f, 0f, 0f, -(iv_top
					+ (iv.getHeight() / 2)));
			translateAnimation0.setDuration(1000);
			translateAnimation0.setRepeatMode(Animation.REVERSE);
			animationSet.addAnimation(translateAnimation0);

			Log.e("iv", iv.getTop() + "");
			Log.e("iv1", iv_1.getLeft() + "");
		}
	}
}
