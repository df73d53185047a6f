/*
 * Supplies rows for a list of phone-directory entries held in mPhoneObjects, which callers fill
 * through addPhoneItem before the list asks for views. getView binds each PhoneObject to a
 * recycled or newly inflated row. It first resets the thumbnail to a placeholder, then asks the
 * shared asynchronous image loader for the item's picture. Tapping the phone text starts a call
 * with that text. Tapping the map button runs mapButtonListener, which checks the configured city
 * and the coordinates before offering a route-type dialog that opens the route screen.
 */
package com.pritero.android.data.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.PhoneObject;
import com.pritero.android.ui.activity.HomeNearbyContentRouteActivity;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;

public class PhoneAdapter extends BaseAdapter
{
    private Context mContext;
    public ApplicationUtil mApplicationUtil;
    /**
     * Backing list, public so callers may read or change it directly; the constructor clears it,
     * so each adapter starts empty.
     */
    public ArrayList<PhoneObject> mPhoneObjects = new ArrayList<PhoneObject>();
    /**
     * Holder of the row currently being bound; it is overwritten on every getView call, so it only
     * means something inside that call.
     */
    private ViewHolder mViewHolder;

    private PhoneObject item;

    public PhoneAdapter(Context context, ManageData mdata, ApplicationUtil applicationUtil)
    {
        this.mContext = context;
        this.mApplicationUtil = applicationUtil;
        mPhoneObjects.clear();
    }

    @Override
    public int getCount()
    {
        return mPhoneObjects == null ? 0 : mPhoneObjects.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null only for positions strictly beyond the size; otherwise the list is read at
        // that index.
        return position > getCount() ? null : mPhoneObjects.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // item is shared adapter state like mViewHolder and holds the entry for the row being
        // bound; the map listener does not use it and reads the list by its own stored position
        // instead.
        this.item = mPhoneObjects.get(position);
        mViewHolder = null;
        // A non-null convertView is a row inflated earlier by this method, so its holder is found
        // under the Adapter_Tag_ViewHolder key.
        if (convertView != null)
        {
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
        } else
        {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.activity_home_phone_item, null);
            mViewHolder = new ViewHolder();

            mViewHolder.title = (TextView) convertView.findViewById(R.id.phone_title);
            mViewHolder.address = (TextView) convertView.findViewById(R.id.phone_address);
            mViewHolder.area = (TextView) convertView.findViewById(R.id.phone_area);
            mViewHolder.distance = (TextView) convertView.findViewById(R.id.phone_distance);
            mViewHolder.phone = (TextView) convertView.findViewById(R.id.phone_phone);
            mViewHolder.coord_x = (TextView) convertView.findViewById(R.id.phone_coord_x);
            mViewHolder.coord_y = (TextView) convertView.findViewById(R.id.phone_coord_y);
            // Attached once per inflated row, not once per bind: it reads the number from the
            // tapped TextView itself, so after recycling it dials whatever number the row now
            // shows.
            mViewHolder.phone.setOnClickListener(new View.OnClickListener()
            {                       
                @Override
                public void onClick(View v)
                {
                    TextView text = (TextView) v;
                    CommonUtil.startPhoneCall(mContext,text.getText().toString());
                }
            });
            mViewHolder.map = (Button) convertView.findViewById(R.id.phone_map);
            mViewHolder.img = (ImageView) convertView.findViewById(R.id.phone_img);
            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }

        // Runs before binding so a recycled row drops the previous entry's image and shows the
        // placeholder until the new one loads.
        clearHolderCache(mViewHolder);

        setImageView(this.item.pImg, mViewHolder.img);
        mViewHolder.title.setText(this.item.pTitle);
        mViewHolder.address.setText(this.item.pAddress);
        mViewHolder.area.setText(this.item.pArea);
        // A new listener is made on each bind because the position it captures changes when the
        // row is recycled for another entry.
        mViewHolder.map.setOnClickListener(new mapButtonListener(position));
        mViewHolder.phone.setText(this.item.pPhone);

        // A null distance hides the field entirely; "-1", or both coordinates equal to "0.000000",
        // shows the unknown text instead of the value. For example, distance "350" with
        // coordinates "0.000000" and "0.000000" still reads as unknown.
        String sDistance =  this.item.pDistance;
        if (sDistance != null)
        {
            mViewHolder.distance.setVisibility(View.VISIBLE);
            if (sDistance.equals("-1")||(this.item.pCoord_x.equals("0.000000")&&this.item.pCoord_y.equals("0.000000")))
                mViewHolder.distance.setText(R.string.Merchants_Text_Unknown);
            else
                mViewHolder.distance.setText(this.item.pDistance);
        }
        else
            mViewHolder.distance.setVisibility(View.GONE);
        
        
        mViewHolder.coord_x.setText(this.item.pCoord_x);
        mViewHolder.coord_y.setText(this.item.pCoord_y);
        
        return convertView;
    }



    public class ViewHolder
    {
        TextView c_title;
        TextView title;
        TextView address;
        TextView area;
        TextView phone;
        TextView distance;
        Button map;
        TextView coord_x;
        TextView coord_y;
        ImageView img;
    }

    /**
     * Only appends; telling the list that the data changed is left to the caller.
     */
    public void addPhoneItem(PhoneObject pObject)
    {
        this.mPhoneObjects.add(pObject);
    }
     /**
      * Records the URL on the view as its tag, then asks the asynchronous loader held by
      * ManageData to fill the view from that URL.
      */
     private void setImageView(String sImgUrl, ImageView mImageView)
     {
           mImageView.setTag(sImgUrl);
           ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mImageView, sImgUrl,-1);
     }
     /**
      * Undoes setImageView's tag and shows the nopic_fm placeholder in its place.
      */
     private void clearHolderCache(ViewHolder mViewHolder)
     {
           mViewHolder.img.setTag(null);
           mViewHolder.img.setImageResource(R.drawable.nopic_fm);
     }
     
     /**
      * Click handler for one row's map button; it keeps the row position, not the entry, and reads
      * the entry from mPhoneObjects only when tapped.
      */
     class mapButtonListener implements View.OnClickListener
     {
         private int position;

         mapButtonListener(int pos)
         {
             position = pos;
         }
         
         @Override
         public void onClick(View arg0)
         {
             // pCoord_y is taken as latitude and pCoord_x as longitude, matching the extras sent
             // to the route screen below.
             final String sLatitude = mPhoneObjects.get(position).pCoord_y;
             final String sLongitude = mPhoneObjects.get(position).pCoord_x;
             final String sDistance = mPhoneObjects.get(position).pDistance;
            
             // The route choice is offered only when the configured city equals the GPS city;
             // otherwise a toast explains and nothing opens.
             if (!ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity))
             {                 
                 mApplicationUtil.ToastShow(mContext, mContext.getString(R.string.Nearby_Text_NoCitySearchLine));
             }
             else if (sDistance.equals("-1")||CommonUtil.strIsNull(sLatitude)||CommonUtil.strIsNull(sLongitude)||sLongitude.equals("0.000000")||sLatitude.equals("0.000000"))
             {
                 // Reached when distance is "-1", when either coordinate fails
                 // CommonUtil.strIsNull, or when either equals "0.000000"; unlike the row display,
                 // one zero coordinate is enough here.
                 mApplicationUtil.ToastShow(mContext, mContext.getString(R.string.Nearby_Text_NoCoord_Info));
                 return;
             }
             else
             {
                 // Each entry of NearbyLineList becomes a dialog item, and the tapped item's index
                 // is sent as the "linetype" extra, so reordering the array changes which type
                 // value each label sends.
                 final String[] lineAry = arg0.getResources().getStringArray(R.array.NearbyLineList);
                 new AlertDialog.Builder(mContext)
                         .setTitle(R.string.Nearby_Text_LineChoose)
                         .setItems(lineAry, new DialogInterface.OnClickListener()
                         {
                             public void onClick(DialogInterface dialog,
                                     int which)
                             {
                                 // Latitude and longitude travel as strings exactly as stored on
                                 // the entry.
                                 Intent intent = new Intent(mContext, HomeNearbyContentRouteActivity.class);
                                 intent.putExtra("latitude", sLatitude);
                                 intent.putExtra("longitude", sLongitude);
                                 intent.putExtra("linetype", which);
                                 mContext.startActivity(intent);
                             }
                         })
                         .setNegativeButton(R.string.Dialog_Button_Cancel,
                                 new DialogInterface.OnClickListener()
                                 {
                                     public void onClick(
                                             DialogInterface dialog, int which)
                                     {
                                         dialog.dismiss();
                                     }
                                 }).create().show();
             }
         }
         
     }
}
