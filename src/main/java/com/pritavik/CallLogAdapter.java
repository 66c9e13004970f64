/*
 * Feeds a RecyclerView with call-log rows built from ListItem objects, each of which is a section
 * header, a footer or a call entry. getItemViewType picks the kind, layoutForType maps it to a
 * layout, and inflateViewHolder wraps the view in a CallLogViewHolder. bindRow then dispatches to
 * the matching bind method. Call rows get click and long-click listeners that report back through
 * the shared listener field, which setListener fills in.
 */
package com.pritavik;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.genusys.commonlib.CallHelper;
import com.genusys.commonlib.ListItem;

import java.util.HashMap;
import java.util.List;

public class CallLogAdapter extends RecyclerView.Adapter {
    /**
     * Stored as passed in, so positions index straight into the caller's list.
     */
    private List<ListItem> rows;
    public CallHelper callHelper;
    public Context context;

    /**
     * Receives row taps and long presses. It stays null until setListener is called, and the row
     * listeners check for that.
     */
    public CallActionListener listener;

    
    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(
			RecyclerView.ViewHolder holder,
			int position) {
		bindRow((CallLogViewHolder) holder, position);
	}

    public void setListener(CallActionListener listener) {
        this.listener = listener;
    }

    public CallLogAdapter(Context context,
                          List<ListItem> rows, CallHelper callHelper) {
        this.rows = rows;
        this.context = context;
        this.callHelper = callHelper;

    }

    /**
     * Type 1 maps to the section layout and 3 to the footer layout. Every other value, including
     * the call type 2, falls back to the call row layout.
     */
    public int layoutForType(int type) {
        int layout=R.layout.logrow;
        switch (type) {
            case 1:
                layout= R.layout.vmsection;
                break;

            case 3:
                layout= R.layout.listfooter; //its for footer
                break;

        }

        return layout;
    }

    // 1: section header, 3: footer, 2: call entry
    @Override
    public int getItemViewType(int position) {
        ListItem row = rows.get(position);
        // A row flagged as both section and footer is treated as a section, since isSection is
        // tested first.
        return (row.isSection ? 1 : row.isFooter ? 3 : 2);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }



    /**
     * Tests the same flags in the same order as getItemViewType, so the holder passed in was
     * inflated from the matching layout.
     */
    public void bindRow(final CallLogViewHolder holder, final int position) {

        final ListItem row = rows.get(position);
        if (row.isSection)
            bindSection(holder, row, position);
        else if (row.isFooter)
            bindFooter(holder, row, position);
        else
            bindCall(holder, row, position);
    }

    private void bindCall(final CallLogViewHolder holder, final ListItem row, int position) {
        if (holder.numberText != null)
            holder.numberText.setText(row.data.get("number").toString());

        if (holder.nameText != null) {
            // Each call row's data map must hold "number", "name", "time", "date" and "calltype"
            // keys, because toString is called on each of these values.
            String nameToShow=row.data.get("name").toString();
            // Without a name the number is shown in the name field
            if(nameToShow.length()==0||nameToShow==null)
            {
                // A nameless entry hides the number field and shows the number as the name: name
                // "" with number "12345" displays only "12345".
                holder.numberText.setText(" ");
               holder.numberText.setVisibility(View.GONE);
                nameToShow=row.data.get("number").toString();
            }
            else
                holder.numberText.setVisibility(View.VISIBLE);
            holder.nameText.setText(nameToShow);
        }
        if (holder.timeText != null)
            holder.timeText.setText(row.data.get("time").toString());
        if (holder.dateText != null)
            holder.dateText.setText(row.data.get("date").toString());

        // Call type "0" shows the outgoing icon, "1" incoming and "2" missed. Any other value
        // leaves whatever icon the recycled holder last showed.
        if (row.data.get("calltype").toString().equalsIgnoreCase("0"))
            holder.callTypeIcon.setImageResource(android.R.drawable.sym_call_outgoing);
        else if (row.data.get("calltype").toString().equalsIgnoreCase("1"))
            holder.callTypeIcon.setImageResource(android.R.drawable.sym_call_incoming);

        if (row.data.get("calltype").toString().equalsIgnoreCase("2"))
            holder.callTypeIcon.setImageResource(android.R.drawable.sym_call_missed);

        // New listeners are created on each bind, so a recycled holder always reports the row it
        // now shows.
        holder.rootView.setOnClickListener(new CallItemClickListener(this,row));
        holder.rootView.setOnLongClickListener(new CallItemLongClickListener(this,row));

    }

    private void bindFooter(CallLogViewHolder holder, ListItem row, int position) {

    }

    private void bindSection(CallLogViewHolder holder, ListItem row, int position) {
        HashMap<String, Object> values = row.data;
        TextView textView = holder.itemText;
        // The "data" value is cast to String, so a section holding another type throws
        // ClassCastException.
        String item = (String) values.get("data");
        holder.itemText.setText(item);
        textView.setTag(1);
    }

    public CallLogViewHolder inflateViewHolder(ViewGroup parent,
                                              int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself. The parent is still
        // passed so the layout params from the XML apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutForType(viewType), parent, false);

        return new CallLogViewHolder(v);

    }

}
