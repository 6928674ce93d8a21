/*
 * Shows a list of Event objects as rows in a RecyclerView, marking paid and selected events, and
 * reports row taps to a listener supplied by the caller. onCreateViewHolder inflates a row and
 * wraps it in an EventViewHolder, which looks up its views once. onBindViewHolder then fills that
 * holder from the event at the given position. Counts, binds and clicks all read the same list
 * reference the constructor received.
 */
package com.pellario.xcelcorp.quint.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellario.xcelcorp.quint.R;
import com.pellario.xcelcorp.quint.model.Event;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class EventAdapter extends RecyclerView.Adapter {
    private List<Event> events;
    private Context context;
    private OnItemClickListener listener;

    public EventAdapter(Context context, List<Event> events, OnItemClickListener listener){
        this.context=context;
        this.events=events;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEventViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createEventViewHolder is the only place holders are made.
        bindItem((EventViewHolder)holder, position);
    }

    public void bindItem(EventViewHolder holder, int position) {
        Event data = events.get(position);
        holder.title.setText(data.getTitle());
        // Holders are recycled, so the tag is reset first; otherwise a row reused from a paid
        // event would keep showing it.
        holder.paidTag.setVisibility(View.GONE);
        // For example, fee "0" always hides the tag, while fee "100" with status "PAID" shows it,
        // since case is ignored.
        if(!data.getFee().equals("0") && data.getPaymentStatus().equalsIgnoreCase("paid")){
            holder.paidTag.setVisibility(View.VISIBLE);
        }
        // Reset to the grey tick for the same recycling reason before the selected check.
        holder.selectedIcon.setImageResource(R.drawable.grey_tick);
        if(data.getSelected())
            holder.selectedIcon.setImageResource(R.drawable.accept);

    }
    public EventViewHolder createEventViewHolder(ViewGroup parent,
                                               int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View rowView = inflater.inflate(R.layout.row_techinal_event, parent,
                false);
        return new EventViewHolder(rowView);
    }

    public interface OnItemClickListener {
        void onItemClick(int eventId,int position);
    }

    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;
        CircleImageView selectedIcon;
        FrameLayout frame;
        TextView paidTag;
        public EventViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.tech_img_id);
            title = itemView.findViewById(R.id.tech_txt_id);
            selectedIcon = itemView.findViewById(R.id.img_selected);
            paidTag = itemView.findViewById(R.id.paidTag);
            frame = itemView.findViewById(R.id.frameList);
            // Giving the tag its own listener means taps on it go to onClick and are dropped
            // there, rather than counting as a row tap.
            paidTag.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION while an update is pending, so events.get is
            // only called once that case is excluded.
            int position = getAdapterPosition();
            if(v== paidTag){
                // Taps on the paid tag are ignored
            }else if (position != RecyclerView.NO_POSITION) {
                Event event = events.get(position);
                int eventId = event.getId();
                // The listener gets the event's id as well as its row position.
                listener.onItemClick(eventId, position);
            }
        }
    }

}
