/*
 * Adapts a list of Employee objects into list rows, showing each employee's name and an icon.
 * getView inflates a row only when no recycled view is supplied. It caches the row's views in a
 * ViewHolder stored as the view's tag, so reused rows skip the view lookups.
 */
package com.torvidor.dooralarm.TestPackage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidor.dooralarm.R;

import java.util.List;

public class TestListViewAdapter extends ArrayAdapter<Employee> {
    private Activity activity;
    public TestListViewAdapter(Activity activity, int resource, List<Employee> employees) {
        super(activity, resource, employees);
        this.activity=activity;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means no row is free for reuse, so one is inflated and its holder
        // attached. Otherwise the holder saved in the tag is reused, which relies on every
        // recycled row having come from this adapter.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_list_employee, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        Employee employee = getItem(position);
        viewHolder.employeeName.setText(employee.getName());
        if (employee.isGender()) {
            viewHolder.genderIcon.setImageResource(R.drawable.ic_warning);
        } else {
            viewHolder.genderIcon.setImageResource(R.drawable.ic_warning);
        }
        return convertView;
    }
    /**
     * Static, so it holds no reference to the adapter. It keeps the two views found once per
     * inflated row.
     */
    private static class ViewHolder {
        private ImageView genderIcon;
        private TextView employeeName;
        public ViewHolder(View view){
            employeeName = view.findViewById(R.id.name);
            genderIcon = view.findViewById(R.id.icon);
        }
    }
}
