/*
 * Binds a list of review entries to rows that show the reviewer's name (匿名 when blank), star
 * rating, text, time, an optional shop reply, up to four thumbnails and, when enabled, a reply
 * button. Callers fill the public mList and set isShowAnswerBtn, and the list view then calls
 * getView. Each inflated row keeps its ViewHolder under R.id.Adapter_Tag_ViewHolder. Tapping a
 * thumbnail opens ImagePagerActivity on the entry's images, and tapping the reply button opens
 * UserBusinessCommentReplyActivity with the entry's numeric id.
 */
package com.pritero.android.data.adapter.tradearea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ShowImageObject;
import com.pritero.android.data.object.tradearea.CommentObject;
import com.pritero.android.tools.showimage.ImagePagerActivity;
import com.pritero.android.ui.activity.business.UserBusinessCommentReplyActivity;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    /**
     * Filled by the caller. getCount treats null as empty, but getView indexes it directly, so
     * every position passed in must be within its size.
     */
    public   List<CommentObject> mList = new ArrayList<CommentObject>();
    public boolean isShowAnswerBtn =false; //是否显示回复按钮
    private Context mContext;
    
    
    /**
     * Both fields are rewritten on every getView call and hold only the row being bound. This is
     * why the click listeners look rows up by position or by view instead of reading these fields.
     */
    CommentObject item;
    ViewHolder   mViewHolder;
    public CommentAdapter(Context context) {
        mContext = context;
        mList.clear();
    }

    
    /**
     * Together with isEnabled, this marks every row as disabled, so the list gives no row-level
     * click or selection. Only the reply button and the thumbnails inside a row react to taps.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        return false;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        item = mList.get(position);
        mViewHolder = null;
        if (convertView != null) {
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_market_comment_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.nickname = (TextView) convertView.findViewById(R.id.market_comment_list_item_nickname);
            mViewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.market_comment_list_item_ratingbar);
            mViewHolder.becaues = (TextView) convertView.findViewById(R.id.market_comment_list_item_because);
            mViewHolder.answer = (TextView) convertView.findViewById(R.id.market_comment_list_item_answer);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.market_comment_list_item_time);
            mViewHolder.answerBtnLayout = (LinearLayout) convertView.findViewById(R.id.market_comment_list_item_layout);
            mViewHolder.imagelayot = (LinearLayout) convertView.findViewById(R.id.market_comment_list_item_image_layout);
            mViewHolder.answerBtn = (TextView) convertView.findViewById(R.id.market_comment_list_item_btn);
            mViewHolder.answerBtnId = (TextView) convertView.findViewById(R.id.market_comment_list_item_btn_id);
            // The listener is attached once per inflated view. At click time it reads the comment
            // id from the answerBtnId TextView beside the button, so it stays correct after the
            // view is recycled for another position.
            mViewHolder.answerBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TextView idView = (TextView)((View)v.getParent()).findViewById(R.id.market_comment_list_item_btn_id);
                    int id = Common.objectToInteger(idView.getText().toString());
                    messageReply(id);
                }
            });
            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        mViewHolder.nickname.setText(CommonUtil.strIsNull(item.sNickName)? "匿名" : item.sNickName);
        mViewHolder.becaues.setText(item.sBecaues);
        mViewHolder.time.setText(CommonUtil.getStrTimeToData(item.sTime));
        mViewHolder.ratingBar.setRating(item.sStar);
        if(!CommonUtil.strIsNull(item.sAnswer)){
            mViewHolder.answer.setText("店家回复："+item.sAnswer);
            mViewHolder.answer.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.answer.setText(item.sAnswer);
            mViewHolder.answer.setVisibility(View.GONE);
        }
        
        // The reply button shows only when replies are enabled for this list and the entry has no
        // answer yet. For example, isShowAnswerBtn true with an empty sAnswer gives VISIBLE, while
        // an existing answer hides the button.
        mViewHolder.answerBtnLayout.setVisibility((isShowAnswerBtn && CommonUtil.strIsNull((item.sAnswer))) ? View.VISIBLE:View.GONE);
        
        
        // The layout is hidden and emptied first because a recycled row still holds the previous
        // entry's thumbnails. It becomes visible again only when a thumbnail is added.
        mViewHolder.imagelayot.setVisibility(View.GONE);
        mViewHolder.imagelayot.removeAllViews();
        if(item.sArrImg !=null && item.sArrImg.size()>0){
            // At most four thumbnails are shown. An entry with seven images shows the first four,
            // but showImage still receives all seven.
            int size =  item.sArrImg.size() > 4 ? 4: item.sArrImg.size();
            for (int i = 0;i < size ; i++) {
               final String imgUrl =  item.sArrImg.get(i);
               ImageView  imgView = new ImageView(mContext);
               // The id stores the image index as an offset from the row position. For position 3,
               // the third image gets id 5, and the listener subtracts 3 to open page 2.
               imgView.setId(position + i);
               imgView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                     final CommentObject  item =  mList.get(position);
                     showImage(item.sArrImg, (v.getId()-position));
                }
            });
                setImageView(imgUrl,imgView);
                mViewHolder.imagelayot.setVisibility( View.VISIBLE);
                mViewHolder.imagelayot.addView(imgView);
                // addView must come first, because the view only gets the LinearLayout's default
                // params when it is added. The width, height and margin values set below are raw
                // pixels.
                LinearLayout.LayoutParams  imgParams =  (LinearLayout.LayoutParams) imgView.getLayoutParams();
                imgParams.width = 104;imgParams.height =81;imgParams.rightMargin = 5;
                imgView.setLayoutParams(imgParams);
            }
            
        }
        
        mViewHolder.answerBtnId.setText(new StringBuilder(item.sId+"").toString());
        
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


    
    private void messageReply(int messageid){
        Intent intent = new Intent(mContext, UserBusinessCommentReplyActivity.class);
        Bundle bundle = new Bundle();
        // The id is boxed into an Integer and stored as a Serializable under the key "id".
        bundle.putSerializable("id",messageid);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    
    static class ViewHolder {
        TextView nickname;
        TextView time;
        RatingBar ratingBar;
        TextView becaues;
        TextView answerBtn;
        TextView answer;
        public    LinearLayout imagelayot;
        LinearLayout answerBtnLayout;
        TextView answerBtnId;
    }
    
    
    /**
     * Builds one ShowImageObject per image, mapping each URL through CommonUtil.setBigImage and
     * leaving title and description empty. The list goes under "data" and the starting index under
     * "curror".
     */
    private void showImage(ArrayList<String> sArrImg,int page){
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        ArrayList<ShowImageObject> data =  new  ArrayList<ShowImageObject>();
        int d = sArrImg.size();
        for (int i = 0;i < d; i++) {
         ShowImageObject sio = new ShowImageObject();
         sio.sImg =  CommonUtil.setBigImage(sArrImg.get(i));
         sio.sTitle = "";
         sio.sDescript = "";
         data.add(sio);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putSerializable("curror", page);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
     }
    

}
