/*
 * Turns a list of Alldata records into rows of a RecyclerView, one table_layout row per record.
 * onCreateViewHolder inflates a row with a grey background and wraps it in a ViewHolder that looks
 * up its four TextViews once. onBindViewHolder then fills those views for a position, rewriting
 * the date from yyyy-MM-dd to dd-MM-yyyy and the amount to two decimals. The list is the caller's
 * own reference, so the row count follows its current size.
 */
package com.evvenix.collections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    LayoutInflater inflater;
    List<Alldata> alldataList;
    Integer countList;
    Context ctx;

    /**
     * The inflater is built once from ctx and reused for every row created.
     */
    public Adapter(Context ctx, List<Alldata> alldata) {
        inflater = LayoutInflater.from(ctx);
        this.alldataList = alldata;
        this.ctx = ctx;
    }
    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.table_layout, parent, false);
        // The background is set once when a row is created, not on each bind, since recycled rows
        // keep it.
        view.setBackgroundColor(this.ctx.getResources().getColor(R.color.colorGrey));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Alldata currentAlldata = alldataList.get(position);
        holder.data_remarks.setText(currentAlldata.getRemarks());
        if (!currentAlldata.getCollectedby().equals("null"))
            {
                holder.data_collected_by.setText(currentAlldata.getCollectedby());
            }
                else
            {
                // Rows are recycled, so this empty text clears a collector name left from an
                // earlier binding; the literal text "null" is treated as no collector.
                holder.data_collected_by.setText("");
            }
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Parsing is pinned to Locale.US, while the output format uses the device's default
        // locale.
        DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        try
            {
                date = originalFormat.parse(currentAlldata.getDate());
            }
        catch (ParseException e)
            {
                e.printStackTrace();
            }
        // an unparsable date is shown as blank
        String formattedDate = date != null ? targetFormat.format(date) : "";
        holder.data_date.setText(formattedDate);
        DecimalFormat df = new DecimalFormat("0.00");
        // The amount must be a numeric string: "12.5" is shown as "12.50" and "7" as "7.00"; text
        // that does not parse throws NumberFormatException here.
        double amt = Double.parseDouble(currentAlldata.getCollectedamt());
        holder.data_collected_amt.setText(df.format(amt));
    }

    @Override
    public int getItemCount() {
        return alldataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView data_date;
        public TextView data_remarks;
        public TextView data_collected_by;
        public TextView data_collected_amt;

        public ViewHolder(final View itemView) {
            super(itemView);
            data_date = itemView.findViewById(R.id.collected_dt);
            data_remarks = itemView.findViewById(R.id.remarks);
            data_collected_by = itemView.findViewById(R.id.collected_by);
            data_collected_amt = itemView.findViewById(R.id.collected_amt);

        }
    }
}
