package cn.vallatro.yuzhi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.vallatro.yuzhi.R;

import java.util.List;

public class Adapter_pup_search extends BaseAdapter {

    private List<String> array;
    private Context mContext;

    public Adapter_pup_search(Context mContext, List<String> array) {

        this.mContext = mContext;
        this.array = array;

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

    public void setData(List<String> array) {

        this.array = array;
        notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyView myView;

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_adapter_pup_search, null);

            myView = new MyView();
            myView.tv_content = (TextView) convertView.findViewById(R.id.tv_content_adapter_pup_search);

            convertView.setTag(myView);

        } else {

            myView = (MyView) convertView.getTag();

        }

        myView.tv_content.setText(array.get(position));

        return convertView;
    }

    class MyView {

        TextView tv_content;


    }

}
