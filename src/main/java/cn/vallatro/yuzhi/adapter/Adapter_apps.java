package cn.vallatro.yuzhi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.vallatro.yuzhi.Act_base;
import cn.vallatro.yuzhi.R;
import cn.vallatro.yuzhi.bean.Items_apps;
import cn.vallatro.yuzhi.util.AsyncImageLoader;

import java.util.List;

public class Adapter_apps extends BaseAdapter {

    private List<Items_apps> array;
    private Context mContext;
    private AsyncImageLoader asyncImageLoader;
    private ListView lv;


    public Adapter_apps(Context mContext, List<Items_apps> array, ListView lv) {

        this.mContext = mContext;
        this.array = array;
        this.lv = lv;
        asyncImageLoader = new AsyncImageLoader(this.mContext);


    }

    @Override
    public int getCount() {
        return array.size();
    }

    public void setData(List<Items_apps> array) {

        this.array = array;
        notifyDataSetChanged();

    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyView myView;

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_adapter_apps, null);

            myView = new MyView();
            myView.tv_description = (TextView) convertView.findViewById(R.id.tv_description_apps);
            myView.tv_title = (TextView) convertView.findViewById(R.id.tv_title_apps);
            myView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic_apps);

            convertView.setTag(myView);

        } else {

            myView = (MyView) convertView.getTag();

        }

        Items_apps bean = array.get(position);
        myView.tv_description.setText(bean.getDesc());
        myView.tv_title.setText(bean.getName());
        myView.iv_pic.setTag(bean.getImg());

        Drawable cacheImage = asyncImageLoader.loadDrawable(bean.getImg(), Act_base.getPicName(bean.getImg()), new AsyncImageLoader.ImageCallback() {
            // 请参见实现：如果第一次加载url时下面方法会执行
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                ImageView imageViewByTag = (ImageView) lv.findViewWithTag(imageUrl);
                if (imageViewByTag != null) {
                    imageViewByTag.setImageDrawable(imageDrawable);
                }
            }
        });
        if (cacheImage == null) {
            myView.iv_pic.setImageResource(R.drawable.pic_loading);
        } else {
            myView.iv_pic.setImageDrawable(cacheImage);
        }


        return convertView;
    }

    class MyView {

        TextView tv_title;
        TextView tv_description;
        ImageView iv_pic;


    }
}
