/*
 * Binds member records to rows that show an avatar, the nickname (empty text when blank) and the
 * phone number, plus a tap area that dials the number. The caller fills the public mList. getView
 * inflates each row once, keeps its ViewHolder under R.id.Adapter_Tag_ViewHolder and rebinds the
 * data on reuse. The dial listener reads the number back from the row's phone TextView at click
 * time.
 */
package com.pritero.android.data.adapter.tradearea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.MemberObject;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter {

    public   List<MemberObject> mList = new ArrayList<MemberObject>();
    private Context mContext;
    
    public MemberAdapter(Context context){
        mContext = context;
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= getCount() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Both fields are reassigned on every getView call and are valid only for the row being bound.
     */
    MemberObject  item;
    ViewHolder   mViewHolder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        item = mList.get(position);
        mViewHolder = null;
        if (convertView != null) {
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_busienss_memeber_item, null);

            mViewHolder = new ViewHolder();
            mViewHolder.nickname = (TextView) convertView.findViewById(R.id.memeber_nick_name);
            mViewHolder.linkPhone = (TextView) convertView.findViewById(R.id.memeber_link_phone);
            mViewHolder.headerImg =  (ImageView)convertView.findViewById(R.id.memeber_header_img);
            mViewHolder.phoneTell =  (LinearLayout)convertView.findViewById(R.id.member_tell_layout);
            // Set once per inflated row. It finds the phone text through the parent view, so it
            // follows whichever member the recycled row now shows, and it does not dial when the
            // number is empty.
            mViewHolder.phoneTell.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TextView   m = (TextView)((View)v.getParent()).findViewById(R.id.memeber_link_phone);
                    String   phone = m.getText().toString();
                    if(!CommonUtil.strIsNull(phone)){
                        CommonUtil.startPhoneDial(mContext, phone);
                    }
                }
            });
           
            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        setImageView(item.mHeaderImg, mViewHolder.headerImg);
        mViewHolder.nickname.setText(CommonUtil.strIsNull(item.mNickname) ? "": item.mNickname);
        mViewHolder.linkPhone.setText(item.mPhone);
        return convertView;
    }
    
    /**
     * Tags the view with its URL and passes both to the loader held statically in ManageData. The
     * return value of getManageData is not used.
     */
    private void setImageView(String url, ImageView img) {
        img.setTag(url);
        ApplicationUtil.getManageData();
        ManageData.mAsynImageLoader.showImageAsyn(img, url, -1);
    }
    

    static class ViewHolder {
        TextView nickname;
        TextView linkPhone;
        ImageView   headerImg;
        LinearLayout   phoneTell;
       
    }

}
