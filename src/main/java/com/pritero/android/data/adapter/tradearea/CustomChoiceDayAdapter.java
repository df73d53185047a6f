/*
 * Shows the seven fixed weekday labels 周一 to 周日 as checkable rows and keeps the checked labels in
 * the public choicArray, which callers read afterwards. The constructor seeds choicArray by
 * splitting a comma-separated selectDay string. Each row click toggles both the row's checkbox and
 * the matching entry in choicArray, so the list and the checkboxes stay in step.
 */
package com.pritero.android.data.adapter.tradearea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomChoiceDayAdapter extends BaseAdapter {

    private Context mContext;
    int     mAdapterxml;
  
    private List<String> itemList;
    private  String[] choice = null;
   /**
    * Labels are appended in click order, not weekday order. For example, selectDay "周三,周一" starts
    * the list as [周三, 周一].
    */
   public List<String> choicArray = new ArrayList<String>();
  

    public CustomChoiceDayAdapter(Context context,int adapterxml,String selectDay) {
        mContext = context;
        mAdapterxml = adapterxml;
        if(!CommonUtil.strIsNull(selectDay)){
            // Parts are later matched to the labels by exact string equality, so a part with extra
            // spaces or other text never checks a row.
            choice= selectDay.split(",");
        }
        
        if(choice !=null && choice.length>0){
            for(String t :choice){
                choicArray.add(t);
            }
        }
        itemList = new ArrayList<String>();
        itemList.add("周一");
        itemList.add("周二");
        itemList.add("周三");
        itemList.add("周四");
        itemList.add("周五");
        itemList.add("周六");
        itemList.add("周日");
        
    }

    public int getCount() {
        return itemList.size();
    }

    public Object getItem(int position) {
        return itemList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mAdapterxml, null);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.custom_choice_day_layout);
            holder.groupItem = (TextView) convertView.findViewById(R.id.custom_choice_day);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.custom_choice_day_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.groupItem.setText(itemList.get(position));
       
        // The checkbox is cleared first because a recycled row keeps the checked state of the day
        // it showed before.
        holder.checkbox.setChecked(false);
        int j =choicArray.size();
        for (int i = 0; i < j; i++) {
           if( choicArray.get(i).equals(itemList.get(position))){
               holder.checkbox.setChecked(true);
               break;
           }
        }
        
        // A new listener is made on each bind and captures the current position, so a recycled row
        // toggles the right day.
        holder.layout.setOnClickListener(new clickListon(position));
        return convertView;
    }

    private final class ViewHolder {
        LinearLayout layout;
        TextView groupItem;
        CheckBox checkbox;
    }
    
    
    class clickListon implements View.OnClickListener{
        int mPosition;
        clickListon(int position){
            this.mPosition = position;
        }
        
        public void onClick(View v) {
           // v is the row layout, so the checkbox is found inside it. When unchecking, the loop
           // removes only the first matching label.
           CheckBox    check = (CheckBox) v.findViewById(R.id.custom_choice_day_checkbox);
           if(check.isChecked()){
               check.setChecked(false);
               int j =choicArray.size();
               for (int i = 0; i < j; i++) {
                  if( choicArray.get(i).equals(itemList.get(mPosition))){
                      choicArray.remove(i);
                      break;
                  }
               }
           }else{
               check.setChecked(true);
               choicArray.add(itemList.get(mPosition));
           }
        }
     }

}
