package cn.vallatro.yuzhi.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.vallatro.yuzhi.Act_base;
import cn.vallatro.yuzhi.R;
import cn.vallatro.yuzhi.bean.Items_my;
import cn.vallatro.yuzhi.util.AsyncImageLoader;

import java.util.List;

public class Adapter_hotTrack extends BaseAdapter {

    private List<Items_my> array;
    private Context mContext;
    private AsyncImageLoader asyncImageLoader;
    private ListView lv;

    public Adapter_hotTrack(Context context, List<Items_my> array, ListView lv) {

        mContext = context;
        this.array = array;
        this.lv = lv;

        asyncImageLoader = new AsyncImageLoader(mContext);
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<Items_my> array) {

        this.array = array;
        notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyView myView;

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_mytracked, null);

            myView = new MyView();

            myView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic_mytrackitem);
            myView.tv_firstTag = (TextView) convertView.findViewById(R.id.tv_firstTag_mytrackitem);
            myView.tv_secondTag = (TextView) convertView.findViewById(R.id.tv_secondTag_mytrackitem);
            myView.tv_thirdTag = (TextView) convertView.findViewById(R.id.tv_thirdTag_mytrackitem);
            myView.tv_name = (TextView) convertView.findViewById(R.id.tv_name_mytrackitem);
            myView.iv_firstDividingLine = (ImageView) convertView.findViewById(R.id.iv_dividingLineFirst_mytrackitem);
            myView.iv_secondDividingLine = (ImageView) convertView.findViewById(R.id.iv_dividingLineSecond_mytrackitem);
            myView.tv_introduction = (TextView) convertView.findViewById(R.id.tv_introduction_mytrackitem);
            myView.tv_newsCount = (TextView) convertView.findViewById(R.id.tv_newsCount_myTrackItem);

            convertView.setTag(myView);

        } else {

            myView = (MyView) convertView.getTag();

        }

        Items_my bean = array.get(position);

        List<String> labels = bean.getLabel();
        // a reused row first drops the labels and lines of the item it showed before
        myView.tv_firstTag.setText("");
        myView.tv_secondTag.setText("");
        myView.tv_thirdTag.setText("");
        myView.iv_firstDividingLine.setVisibility(View.GONE);
        myView.iv_secondDividingLine.setVisibility(View.GONE);
        if (labels.size() > 0) {
            myView.tv_firstTag.setText(labels.get(0));
        }
        if (labels.size() > 1) {

            myView.tv_secondTag.setText(labels.get(1));
            myView.iv_firstDividingLine.setVisibility(View.VISIBLE);

        }
        if (labels.size() > 2) {

            myView.tv_thirdTag.setText(labels.get(2));
            myView.iv_secondDividingLine.setVisibility(View.VISIBLE);

        }

        myView.tv_name.setText(bean.getTitle());
        myView.tv_introduction.setText("");
        if (bean.getArticles().size() > 0) {
            myView.tv_introduction.setText(bean.getArticles().get(0).getTitle());
        }

        final String img = bean.getImg();
        myView.iv_pic.setTag(img);
        Drawable cacheImage = asyncImageLoader.loadDrawable(img, Act_base.getPicName(img), new AsyncImageLoader.ImageCallback() {
            // 请参见实现：如果第一次加载url时下面方法会执行
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                ImageView imageViewByTag = (ImageView) lv.findViewWithTag(img);
                if (imageViewByTag != null) {
                    imageViewByTag.setImageDrawable(imageDrawable);
                }
            }
        });
        if (cacheImage == null) {
            myView.iv_pic.setImageResource(R.drawable.photo_loading);
        } else {
            myView.iv_pic.setImageDrawable(cacheImage);
        }

        String notice = bean.getNotice();
        if (Integer.parseInt(notice) > 0) {
            SharedPreferences sp = mContext.getSharedPreferences("noticeHotTrack", Context.MODE_PRIVATE);
            Log.e("sp", sp.getString(bean.getId(), "0"));
            if (!sp.getString(bean.getId(), "0").equals(notice)) {
                myView.tv_newsCount.setText(notice);
                myView.tv_newsCount.setVisibility(View.VISIBLE);
            } else {

                myView.tv_newsCount.setVisibility(View.INVISIBLE);

            }
        } else {

            myView.tv_newsCount.setVisibility(View.INVISIBLE);

        }

        return convertView;
    }

    class MyView {
        ImageView iv_pic, iv_firstDividingLine, iv_secondDividingLine;
        TextView tv_name, tv_introduction, tv_firstTag, tv_secondTag, tv_thirdTag, tv_newsCount;

    }

}
