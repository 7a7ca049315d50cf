/*
 * Shows the static about screen: it sets its layout, titles the shared header, hides the share
 * button and closes when the back button is tapped.
 */
package cn.vallatro.yuzhi;

import android.view.View;
import android.widget.TextView;

public class Act_about extends Act_base{

	@Override
	protected void initView() {
		setContentView(R.layout.act_about);
		
		findViewById(R.id.ib_back_newscontent).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tv_title_newsContent)).setText(getResourcesString(R.string.about));
		findViewById(R.id.ib_share_newscontent).setVisibility(View.INVISIBLE);
	}

}
