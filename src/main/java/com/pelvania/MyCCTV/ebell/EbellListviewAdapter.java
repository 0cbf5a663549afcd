/*
 * Displays rows stored as HashMaps in five TextViews and picks the row layout from the type of the
 * host activity. list holds the rows on screen and is the caller's own object, so filter changes
 * it in place. filter rebuilds list from arrayList, which starts empty here and has to be filled
 * by the caller before filtering shows anything.
 */
package com.pelvania.MyCCTV.ebell;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvania.MyCCTV.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Description : Adapter whose source is an ArrayList defined in the parent.
 */
public class EbellListviewAdapter extends BaseAdapter {
    /**
     * Map keys each row uses for its five cells; the values are cast to CharSequence when
     * displayed.
     */
    public static final String FIRST_COLUMN = "First";
    public static final String SECOND_COLUMN = "Second";
    public static final String THIRD_COLUMN = "Third";
    public static final String FOURTH_COLUMN = "Fourth";
    public static final String FIFTH_COLUMN = "Fifth";

    Activity activity;
    /**
     * list is what getView renders; arrayList is the unfiltered source that filter copies from.
     */
    public ArrayList<HashMap> list, arrayList;
    LayoutInflater gInflater;
    ArrayAdapter<String> adapter;

    public EbellListviewAdapter(Activity activity, ArrayList<HashMap> list) {
        super();
        this.activity = activity;
        this.list = list;
        arrayList = new ArrayList<HashMap>();
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getCount() {
        if (list != null)
            return list.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Returns 0 for every position, so item ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Reuses convertView when one is given, so the layout choice and view lookups happen only for
     * new row views. Each of the three layouts needs all five ids, because setText is called on
     * every holder field.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
        	
        	if(activity instanceof EbellSuperList){
        		convertView = inflater.inflate(R.layout.ebell_row_listview, null);
        	} else if(activity instanceof EbellEventList){
        		convertView = inflater.inflate(R.layout.ebell_event_row_listview, null);
        	} else{
        		convertView = inflater.inflate(R.layout.ebell_user_row_listview, null);
        	}
        	
            holder = new ViewHolder();

            holder.txtFirst = (TextView) convertView.findViewById(R.id.FirstText);
            holder.txtSecond = (TextView) convertView.findViewById(R.id.SecondText);
            holder.txtThird = (TextView) convertView.findViewById(R.id.ThirdText);
            holder.txtFourth = (TextView) convertView.findViewById(R.id.FourthText);
            holder.txtFifth = (TextView) convertView.findViewById(R.id.FifthText);
            convertView.setTag(holder);                 
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing key yields null, which TextView shows as empty text.
        HashMap map = list.get(position);
        holder.txtFirst.setText((CharSequence) map.get(FIRST_COLUMN));
        holder.txtSecond.setText((CharSequence) map.get(SECOND_COLUMN));
        holder.txtThird.setText((CharSequence) map.get(THIRD_COLUMN));
        holder.txtFourth.setText((CharSequence) map.get(FOURTH_COLUMN));        
        holder.txtFifth.setText((CharSequence) map.get(FIFTH_COLUMN));
        

        return convertView;        
    }

    /**
     * Lowercases the query with the default locale and keeps the rows whose values, printed as a
     * list, contain it. For example, "Door" becomes "door" and matches a row whose values print as
     * "[Front door, ...]". An empty query restores every row. A null query throws before list is
     * cleared, so the list stays as it was.
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            if (charText.length() == 0) {
                list.addAll(arrayList);
            } else {
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).values().toString().toLowerCase().contains(charText))
                        list.add(arrayList.get(i));
                }
            }
            notifyDataSetChanged();
        } catch (NullPointerException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Caches one row view's five TextViews in its tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView txtFirst;
        TextView txtSecond;
        TextView txtThird;
        TextView txtFourth;
        TextView txtFifth;
    }

}
