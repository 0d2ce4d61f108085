/*
 * Turns a list of DataModel records into list rows. Each row shows the address, comments and map
 * link in the font loaded from the assets file aa.ttf. getView builds every row and makes a tap on
 * its mep layout open that record's map link through an ACTION_VIEW intent. The list passed to the
 * constructor backs the ArrayAdapter, so the owning screen adds records to that list and calls
 * notifyDataSetChanged to refresh the rows.
 */
package ralsarix.firemodules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<DataModel> implements View.OnClickListener{

    private ArrayList<DataModel> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        RelativeLayout mep;
        TextView address,comments,maplink;

    }

    public CustomAdapter(ArrayList<DataModel> data, Context context) {
        super(context, R.layout.row_item, data);
        this.dataSet = data;
        this.mContext=context;

    }

    @Override
    public void onClick(View v) {

        // Expects the clicked view's tag to hold the row position as an Integer, which then
        // indexes the backing list through getItem.
        int position=(Integer) v.getTag();
        DataModel dataModel=getItem(position);

        Uri location = Uri.parse(dataModel.getMaplink());

        Intent loc = new Intent(Intent.ACTION_VIEW, location);

        getContext().startActivity(loc);
    }

    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final DataModel dataModel = getItem(position);
        // The font is read from the assets on each call, so every row build opens the font file
        // again.
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "aa.ttf");
        // A new row view is inflated every time
        final ViewHolder viewHolder = new ViewHolder(); // view lookup cache stored in tag

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // convertView is not reused, so a fresh row is inflated even when the list offers a
        // recycled one; passing false leaves it to the ListView to attach the row.
        View view = inflater.inflate(R.layout.row_item, parent, false);
        viewHolder.mep = view.findViewById(R.id.mep);
        viewHolder.mep.setOnClickListener(new View.OnClickListener(){
             public void onClick(View v) {
                 Uri location = Uri.parse(dataModel.getMaplink());

                 Intent loc = new Intent(Intent.ACTION_VIEW, location);

                 getContext().startActivity(loc);
             }
        });
        viewHolder.address = view.findViewById(R.id.address);
        viewHolder.comments = view.findViewById(R.id.comments);
        viewHolder.maplink = view.findViewById(R.id.maplink);
        viewHolder.address.setTypeface(myTypeface);
        viewHolder.comments.setTypeface(myTypeface);
        viewHolder.maplink.setTypeface(myTypeface);

        view.setTag(viewHolder);

        lastPosition = position;


        viewHolder.address.setText(dataModel.getAddress());
        viewHolder.comments.setText(dataModel.getComments());
        viewHolder.maplink.setText(dataModel.getMaplink());

        return view;
    }
}
