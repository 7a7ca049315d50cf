/*
 * Shows the introduction text from the "introduction" extra, passed through stringFilter, in a
 * scrollable TextView, and closes the page on a short tap. The touch listener times each press
 * from down to up and returns false, so the scrolling method still gets every event.
 */
package cn.vallatro.yuzhi;

import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class Act_introductionDetail extends Act_base
{
	private String	introduction;
	/**
	 * Press length in milliseconds, from ACTION_DOWN to ACTION_UP.
	 */
	private long	intervalTime	= 0;
	private long	downTime		= 0;
	private long	upTime			= 0;

	@Override
	protected void initView()
	{
		setContentView(R.layout.act_peopleintroductiondetails);
		introduction = getIntent().getStringExtra("introduction");
		((TextView) findViewById(R.id.tv_content_introductionDetails)).setText(stringFilter(introduction));
		((TextView) findViewById(R.id.tv_content_introductionDetails)).setMovementMethod(new ScrollingMovementMethod());
		findViewById(R.id.tv_content_introductionDetails).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					downTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					upTime = System.currentTimeMillis();
					// For example, down at 1000 and up at 1080 gives 80 ms, which closes the page;
					// a 300 ms drag to scroll does not.
					intervalTime = upTime - downTime;

					// a short tap closes the page
					if (intervalTime < 100)
					{
						finish();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				// Returning false lets the TextView's scrolling method handle the same touch
				// events.
				return false;
			}
		});
	}
}
