/*
 * Lists places, each row showing a colour strip that cycles every three rows, a picture, name,
 * address, phone and distance. getView inflates each row once and stores its ViewHolder under
 * R.id.Adapter_Tag_ViewHolder. It also writes the coordinates into TextViews that the route click
 * listener looks up inside its own layout. Tapping the phone area dials the shown number through
 * CommonUtil. Tapping the route area calls showMap, which checks the city and the coordinates,
 * then lets the user pick a route type before starting HomeNearbyContentRouteActivity.
 */
package com.pritero.android.data.adapter.tradearea;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.GongZhongObject;
import com.pritero.android.ui.activity.HomeNearbyContentRouteActivity;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class GongZhongAdapter extends BaseAdapter {

    public   List<GongZhongObject> mList = new ArrayList<GongZhongObject>();
    private Context mContext;
    /**
     * Used only to show the toasts when a route cannot be offered.
     */
    private  ApplicationUtil mApplicationUtil;
    
    public GongZhongAdapter(Context context, ApplicationUtil applicationUtil){
        mContext = context;
        mApplicationUtil = applicationUtil;
        mList.clear();
    }

 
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
     * This shared slot is reassigned on every getView call and refers only to the row being bound.
     */
    ViewHolder   mViewHolder;


    public View getView(int position, View convertView, ViewGroup parent) {
        
        GongZhongObject  item = mList.get(position);
        mViewHolder = null;
        if (convertView != null) {
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_gong_zhong_item, null);

            mViewHolder = new ViewHolder();
            mViewHolder.leftcolor = (View) convertView.findViewById(R.id.gong_zhong_item_left_color);
            mViewHolder.img = (ImageView) convertView.findViewById(R.id.gong_zhong_item_img);
            mViewHolder.title =(TextView) convertView.findViewById(R.id.gong_zhong_item_title);
            mViewHolder.address =(TextView) convertView.findViewById(R.id.gong_zhong_item_address);
            mViewHolder.tohere_layout = (LinearLayout)convertView.findViewById(R.id.gong_zhong_item_to_here_layout);
            // Both listeners are set once per inflated view and read their data from views inside
            // the clicked layout at click time. This keeps them correct when the row is recycled
            // for another place.
            mViewHolder.tohere_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TextView   coorde_x = (TextView) v.findViewById(R.id.gong_zhong_item_to_here_coorde_x) ;
                    TextView   coorde_y = (TextView) v.findViewById(R.id.gong_zhong_item_to_here_coorde_y) ; 
                    TextView   distance = (TextView) v.findViewById(R.id.gong_zhong_item_to_here_distance) ; 
                    // The y text is passed as the latitude and the x text as the longitude.
                    showMap(coorde_y.getText().toString(), coorde_x.getText().toString(), distance.getText().toString());
                }
            });
            mViewHolder.tohere_coord_x = (TextView) convertView.findViewById(R.id.gong_zhong_item_to_here_coorde_x);
            mViewHolder.tohere_coord_y = (TextView) convertView.findViewById(R.id.gong_zhong_item_to_here_coorde_y);
            mViewHolder.tohere_distance = (TextView) convertView.findViewById(R.id.gong_zhong_item_to_here_distance);
            
            
            mViewHolder.phone_layout = (LinearLayout)convertView.findViewById(R.id.gong_zhong_item_phone_layout);
            mViewHolder.phone_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TextView   text = (TextView) v.findViewById(R.id.gong_zhong_item_phone) ;
                    CommonUtil.startPhoneDial(mContext, text.getText().toString());
                }
            });
            mViewHolder.phone = (TextView) convertView.findViewById(R.id.gong_zhong_item_phone);
            mViewHolder.distance = (TextView) convertView.findViewById(R.id.gong_zhong_item_distance);
            
            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        
        // The colours cycle every three rows. Positions 0, 1 and 2 give remainders 1, 2 and 0,
        // which select type1, type2 and type3; position 3 starts again at type1.
        int  num =  (position+1)%3;
        switch(num){
        case 0:
            mViewHolder.leftcolor.setBackgroundResource(R.color.gongzhong_left_type3);
            break;
        case 1:
            mViewHolder.leftcolor.setBackgroundResource(R.color.gongzhong_left_type1);
            break;
        case 2:
            mViewHolder.leftcolor.setBackgroundResource(R.color.gongzhong_left_type2);
            break;
        default:break;    
        }
        // Resets the recycled image to the placeholder and drops the old URL tag before the new
        // load, so the previous row's picture does not stay on screen.
        clearHolderCache(mViewHolder);
        setImageView(item.sImg, mViewHolder.img);
        mViewHolder.title.setText(item.sName);
        mViewHolder.address.setText(item.sAddress);
        mViewHolder.phone.setText(item.sPhone);
        mViewHolder.tohere_coord_x.setText(item.sCoordx);
        mViewHolder.tohere_coord_y.setText(item.sCoordy);
        mViewHolder.distance.setText(item.sDistance);
        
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
    
    private void clearHolderCache(ViewHolder mViewHolder){
        mViewHolder.img.setTag(null);
        mViewHolder.img.setImageResource(R.drawable.nopic_fm);
    }

    
    /**
     * The route listener looks up tohere_coord_x, tohere_coord_y and tohere_distance by id inside
     * tohere_layout.
     */
    static class ViewHolder {
        View  leftcolor;
        ImageView img;
        TextView title;
        TextView address;
        TextView distance;
        TextView phone;
        TextView tohere_coord_x;
        TextView tohere_coord_y;
        TextView tohere_distance;
        LinearLayout   tohere_layout;
        LinearLayout   phone_layout;
       
    }
    
    
    
    /*
     * 选择路线
     */
    private void showMap(final String sLatitude,final String sLongitude,final String sDistance){
        // A route is offered only when the configured city equals the GPS city. Otherwise a toast
        // is shown and nothing opens.
        if(!ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity)){
            mApplicationUtil.ToastShow(mContext, mContext.getString(R.string.Nearby_Text_NoCitySearchLine));
            return;
        }
        
        // These cases count as no location: a distance of "-1", an empty coordinate, or a
        // coordinate equal to the text "0.000000". The checks compare text, not numeric values.
        if(sDistance.equals("-1") || CommonUtil.strIsNull(sLatitude) || CommonUtil.strIsNull(sLongitude) || sLatitude.equals("0.000000") || sLongitude.equals("0.000000")){
            mApplicationUtil.ToastShow(mContext, mContext.getString(R.string.Nearby_Text_NoCoord_Info));
            return ;
        }
        
        // The index chosen from NearbyLineList is passed to the route activity as "linetype",
        // together with both coordinates as strings.
        final String[] lineAry = mContext.getResources().getStringArray(R.array.NearbyLineList);
        new AlertDialog.Builder(mContext).setTitle(R.string.Nearby_Text_LineChoose)
                .setItems(lineAry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, HomeNearbyContentRouteActivity.class);
                        intent.putExtra("latitude", sLatitude);
                        intent.putExtra("longitude", sLongitude);
                        intent.putExtra("linetype", which);
                        mContext.startActivity(intent);
                    }
                }).setNegativeButton(R.string.Dialog_Button_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                }).create().show();
    
    }

}
