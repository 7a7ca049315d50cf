/*
 * Shows a list of strings as TextView tags that flow left to right and wrap onto new rows. init
 * must run first: it adds one hidden TextView per key with a random color, padding and text size.
 * show then makes them visible and fades each one in. onMeasure and onLayout skip GONE children,
 * so tags are placed only after show.
 */
package cn.vallatro.yuzhi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import cn.vallatro.yuzhi.util.LogCat;

import java.util.List;
import java.util.Random;

/**
 * 标签流式布局
 *
 */
public class TextLayout extends ViewGroup {
	/**
	 * Eight text colors, each listed twice; init picks one with n % colors.length.
	 */
	int[] colors = { -7946357, -7946357, -872339, -872339, -1662559, -1662559, -8935207, -8935207 };

	/**
	 * 初使化TextLayout对象
	 * 
	 * @param context
	 *            上下文
	 */
	
	public TextLayout(Context context) {
		super(context);
	}

	/**
	 * 初使化TextLayout对象
	 * 
	 * @param context
	 *            上下文
	 */
	public TextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初使化列表点击回调函数和显示标签需要的数据
	 * 
	 * @param keys
	 *            谨慎--传入list的size为多大，则会创建同样size个TextView进行展示。
	 * @param lister
	 *            对列表进行回调的lister
	 */
	public void init(List<String> keys, OnClickListener lister) {
		if (keys == null) {
			return;
		}
		for (int i = 0; i < keys.size(); i++) {
			TextView tv = new TextView(getContext());
			LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(lp);
			tv.setVisibility(GONE);

			// 随机获取一组余量值、颜色索引循环使用colors颜色组
			int n = new Random().nextInt(10000);
			// One random n drives every style choice. For n = 1234 this gives color index 2,
			// horizontal padding 40, vertical padding 9 and text size 24sp.
			String text = keys.get(i);
			LogCat.i("key = "+text);
			tv.setText(text);
			tv.setTag(text);
			int color = colors[n % colors.length];
			tv.setTextColor(color);
			int l = n % 50 + 6;//余量是6到55之间的值
			int t = n % 10 + 5;//余量是5到14之间的值
			int textsize = n%5 + 20;
			tv.setPadding(l, t, l, t);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);//随机显示20到24sp之间的字体

			this.addView(tv);
			this.requestLayout();

			// A null listener leaves tags unclickable. One listener is shared by all tags, and
			// each tag's text is also its view tag, so the listener can tell them apart.
			if (lister != null) {
				tv.setOnClickListener(lister);
			}
		}
	}
	public void show(){
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View child = this.getChildAt(i);
			child.setVisibility(VISIBLE);
			AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
			Random r = new Random();
			aa.setFillAfter(true);
			// Each child fades from transparent to opaque over its own duration of 500 to 3499 ms.
			// setFillAfter keeps it opaque after the animation ends.
			aa.setDuration(r.nextInt(3000)+500);
			child.startAnimation(aa);
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = this.getChildCount();
		// 父容器允许的最大宽度，递进运算需要此参数
		int maxWidth = r - l;// right-left
		//行已使用的宽度
		int lineWidth = 0;
		// 当前行的顶部位置
		int totalHeight = 0;
		//行高
		int lineHeight = 0;
		for (int i = 0; i < childCount; ++i) {
			View child = this.getChildAt(i);
			//隐藏的View不参加layout操作
			if(child.getVisibility() != GONE){
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				if(lineHeight == 0){
					lineHeight = height;
				}else{
					// lineHeight keeps the tallest child seen so far and is not reset at a wrap,
					// so each later row steps down by that height.
					lineHeight = lineHeight < height ? height : lineHeight;
				}
				lineWidth += width;
				int childB = totalHeight + height;
				/**
				 * 如果行剩余空间无法摆放下标签，跳转回车
				 */
				if (lineWidth > maxWidth){
					lineWidth = width;
					totalHeight += lineHeight;
					childB = totalHeight + height;
				}
				// Each child's right edge sits at lineWidth. With width 300 and tags of 120, 120
				// and 100, the first two sit at 0–120 and 120–240 on row one. The third brings the
				// total to 340, exceeds 300, and starts the next row at 0–100.
				child.layout(lineWidth - width, childB - height, lineWidth, childB);
			}
		}
	}

	/**
	 * Repeats the wrapping pass of onLayout so every visible child gets measured. The size it
	 * reports is the width and height of the parent's specs as given, whatever the tags need.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 获取外部传入的宽度
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		/**
		 * 指定子控件的测量规格
		 * 子控件视情况使用固定值或计算值
		 */
		int maxheight = MeasureSpec.getSize(heightMeasureSpec);
		int childCount = this.getChildCount();
		//用来测量行宽度的变量
		int lineWidth = 0;
		// 当前行的顶部位置
		int totalHeight = 0;
		//行高
		int lineHeight = 0;
		for (int index = 0; index < childCount; ++index) {
			// Each visible child is measured with specs of 0, which means UNSPECIFIED with size 0.
			// A TextView therefore reports its natural size from its text, padding and font.
			View child = this.getChildAt(index);
			// 隐藏的View不参加layout操作
			if (child.getVisibility() != GONE) {
				/*
				 * 测算控件宽高，为设定layout的布局位置作准备
				 * （LinearLayout:measure->onMeasure->measureChildren
				 * ->measureChildWithMargins）
				 */
				child.measure(0,0);
				/**
				 * 这里为甚么使用getMeasuredWidth()/getMeasuredHeight()而不使用
				 * getWidth()/getHeight()。
				 * measure()是对View树的遍历过程中的某个View或ViewGroup的测量，为其子View设定合适的高宽。
				 * getWidth()/getHeight()在onLayout()中使用，onLayout()是对View树遍历过程中某个View或ViewGroup布局位置，这时候会指定其在父控件中的上／下／左／右。
				 * 因此，getMeasuredWidth必须在measure()方法运行后才有值。而getWidth／getHeight必须在layout()方法运行后才有效。
				 */
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				if(lineHeight == 0){
					lineHeight = height;
				}else{
					lineHeight = lineHeight < height ? height : lineHeight;
				}
				lineWidth += width;
				/**
				 * 剩余使用最大宽度不够能容纳这个控件则跳到下一行。
				 */
				if (lineWidth > maxWidth){
					lineWidth = width;
					totalHeight += lineHeight;
				}
			}
		}
		/**
		 * setMeasuredDimension()的参数即为此控件的实际高宽，在这个版本的实现中
		 * 高宽固定，主要是测量子控件的宽高总值。因此，建议要在子控件的某个维度
		 * 值是父控件的某个比例值时，修改此方法的逻辑。或者允许layout时，确定子控
		 * 件的排列位置，这样就可以根据父子控件的排布情况确定最合适的高宽。
		 */
		setMeasuredDimension(maxWidth, maxheight);
	}
}
