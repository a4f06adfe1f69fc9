/*
 * Binds a list of maps, one per ticket offer, to grid cells that show a status label, price,
 * optional description, struck-through original price and saving. Each map must hold the keys
 * reminder, ticketTag, price, ticketDesc, oprice and save. A missing key throws
 * NullPointerException on toString, and a reminder or ticketTag that is not an integer string
 * throws NumberFormatException. Cells are reused through ViewHolder objects stored as the view
 * tag.
 */
package com.garledor.ticket.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garledor.ticket.R;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class BookTicketGridViewAdapter extends BaseAdapter
{  
	private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference, so edits to the caller's list show up after notifyDataSetChanged.
     */
    private List<Map<String, Object>> list;

   
    public BookTicketGridViewAdapter(Activity activity, List<Map<String,Object>> list)
	{  
        this.activity = activity;
        this.list = list;
        this.inflater=LayoutInflater.from(activity);  
    }  
      
    @Override
    public int getCount() 
    {  
		return list.size();  
    }  

    
    @Override
    public Object getItem(int position) 
    {  
		// Returns the position itself boxed as an Integer, not the map, and null at or past the
		// end.
		return position >= getCount() ? null : position;  
    }  

    
    @Override
    public long getItemId(int position) 
    {  
		return position;  
    }  
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {  
    	Map<String, Object> map = list.get(position);
    	int reminder  =Integer.valueOf(map.get("reminder").toString()) ;

		ViewHolder holder;
		// A new cell has its child views looked up once and cached in the tag; a recycled cell
		// reuses them, so every field below must be set on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_list_book_ticket,null);
			holder.grid_book_ticket_label = (ImageView)convertView.findViewById(R.id.ticket_label);
			holder.grid_book_ticket_price = (TextView)convertView.findViewById(R.id.grid_book_ticket_price);
			holder.grid_book_ticket_price_description = (TextView)convertView.findViewById(R.id.grid_book_ticket_price_description);
			holder.grid_book_ticket_original_price = (TextView)convertView.findViewById(R.id.grid_book_ticket_original_price);
			holder.grid_book_ticket_save = (TextView)convertView.findViewById(R.id.grid_book_ticket_save);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			
    	int ticketTag = Integer.valueOf(map.get("ticketTag").toString());
		// Tags other than 1, 2 and 4 show no label, also on a recycled cell.
		if (ticketTag == 1){//售完
			holder.grid_book_ticket_label.setImageResource(R.drawable.grid_sale_out);
			convertView.setClickable(false);//禁用
		}else if (ticketTag == 2){//最后一张
			holder.grid_book_ticket_label.setImageResource(R.drawable.grid_last_one);
		}else if (ticketTag == 4){//便宜
			holder.grid_book_ticket_label.setImageResource(R.drawable.grid_cheap);
		}else{
			holder.grid_book_ticket_label.setImageDrawable(null);
		}
		
		// A price value of 35 shows as 35元.
		holder.grid_book_ticket_price.setText(""+map.get("price").toString()+"元");
		String description = "";
		// An empty ticketDesc leaves the description blank; VIP becomes (VIP).
		if (!map.get("ticketDesc").toString().isEmpty()){
			description = "("+map.get("ticketDesc").toString()+")";
		}
		holder.grid_book_ticket_price_description.setText(description);
		// The strike-through goes on the TextView's own Paint, so it applies to this cell's
		// original price only.
		Paint tp = holder.grid_book_ticket_original_price.getPaint(); 
		tp.setAntiAlias(true);
		tp.setStrokeWidth(tp.getStrokeWidth() * 1.3f);
		// strike-through is added to the flags, keeping the anti-alias flag set just above
		tp.setFlags(tp.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.grid_book_ticket_original_price.setText(""+map.get("oprice").toString()+"元 ");
		holder.grid_book_ticket_save.setText(map.get("save").toString());
	
       return convertView;  
    }
    
    public  class ViewHolder {
    	public ImageView grid_book_ticket_label;
    	public TextView grid_book_ticket_price;
    	public TextView grid_book_ticket_price_description;
    	public TextView grid_book_ticket_original_price;
    	public TextView grid_book_ticket_save;
    }  
}
