/*
 * Dialog without a window title bar that shows its own title text above a list of strings. The
 * constructor inflates the layout, sets the title and attaches an inner adapter over the given
 * list. Callers hook item clicks through setOnItemClickListener before calling show. The adapter
 * reads the dialog's mData directly, so the list that is passed in is shared, not copied.
 */
package cn.rentefen.zhenchang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rentefen.zhenchang.R;

import java.util.ArrayList;

public class SimpleSelectDialog extends Dialog
{

    ArrayList<String> mData;
    ListView listView;

    public SimpleSelectDialog(Context context, String title, ArrayList<String> data)
    {
        super(context);
        mData = null;
        // requestWindowFeature must run before setContentView, and the findViewById calls only
        // work once the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_simple);
        ((TextView)findViewById(R.id.titleString)).setText(title);
        mData = data;
        listView = (ListView)findViewById(R.id.listView);
        ContentListAdapter adapter = new ContentListAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Returns this so the listener can be set and the dialog shown in one chain, and the listener
     * receives positions that index into mData.
     */
    public SimpleSelectDialog setOnItemClickListener(AdapterView.OnItemClickListener onitemclicklistener)
    {
        listView.setOnItemClickListener(onitemclicklistener);
        return this;
    }

    public void show()
    {
        super.show();
    }

    public class ContentListAdapter extends BaseAdapter
    {

        public int getCount()
        {
            int count;
            // A null list is shown as empty, and since the count is then 0, getItem is never asked
            // for a position.
            if (mData != null)
            {
                count = mData.size();
            } else
            {
                count = 0;
            }
            return count;
        }

        public String getItem(int position)
        {
            return mData.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            View item = convertView;
            // A row is inflated only when there is no view to recycle, and a recycled row reuses
            // the ViewHolder stored in its tag instead of calling findViewById again.
            if (item == null)
            {
                LayoutInflater layoutinflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                item = layoutinflater.inflate(R.layout.item_single, parent, false);
                viewHolder.title = (TextView)item.findViewById(R.id.title);
                viewHolder.background = item.findViewById(R.id.fixture_background);
                item.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder)item.getTag();
            }
            viewHolder.title.setText(getItem(position));
            return item;
        }

        class ViewHolder
        {

            View background;
            TextView desc;
            TextView title;

        }

    }

}
