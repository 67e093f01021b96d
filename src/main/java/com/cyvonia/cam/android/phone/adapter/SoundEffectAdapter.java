/*
 * Lists sounds to choose from and plays each one when tapped. Positions 0 and 1 are two clips from
 * raw resources played through a SoundPool; each later position is the system notification
 * ringtone at index position-2. The adapter installs its own item-click listener on the ListView,
 * keeps the chosen position in index, and marks that row with an icon. The choice is written to
 * SharedPreferences under "position" and "title" when saveCheckSound runs or when the constructor
 * resets it. release stops playback and frees the pool.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.List;

public class SoundEffectAdapter extends BaseAdapter
{
    private Context mContext;
    private List<String> ringList;
    private Cursor cursor;
    private RingtoneManager rm;
    private ListView mListView = null;
    /**
     * Position of the sound last played, or -1 before any; stopPlay and release use it to decide
     * what to stop.
     */
    private int lastPostion = -1;
    /**
     * Title of the chosen sound. It is set only when the saved choice is reset or saveCheckSound
     * runs, and stays null otherwise.
     */
    public String checkSound = null;

    private SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load; the PlayId fields below hold the stream ids returned
     * by play, which stop needs.
     */
    private int music, musicCheckInOut;

    private int musicPlayId, musicCheckInOutPlayId;

    /**
     * Position currently marked as chosen; it is not saved until saveCheckSound runs.
     */
    private int index;
    SharedPreferences sp;
    SharedPreferences.Editor spe;
    private ViewHolder mHodler;
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            // The previous sound is stopped before the new one starts, so quick taps do not
            // overlap.
            stopPlay();
            new ViewHolder(parent).iv.setClickable(false);
            index = position;
            // Redraws the rows so the check icon moves to the tapped position.
            notifyDataSetChanged();
            if (position == 0) {
                musicPlayId = soundPool
                        .play(music, 1.0f, 1.0f, 0, 0, 1.0f);
                lastPostion = 0;
            }
            else if (position == 1) {
                musicCheckInOutPlayId = soundPool.play(musicCheckInOut, 1.0f,
                        1.0f, 0, 0, 1.0f);
                lastPostion = 1;
            }
            else {
                try
                {
                    rm = new RingtoneManager(mContext);
                    rm.setType(RingtoneManager.TYPE_NOTIFICATION);
                    rm.getCursor();
                    // The ringtone index is the list position minus the two bundled entries, so
                    // position 4 plays ringtone 2. If getting or playing it fails, the error is
                    // printed and lastPostion keeps its old value.
                    rm.getRingtone(position - 2).play();
                    lastPostion = position;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

    };

    public SoundEffectAdapter(Context context, ListView listView)
    {
        mContext = context;
        mListView = listView;
        initSoundPool();
        mListView.setOnItemClickListener(mOnItemClickListener);
        // ringList must be built here, before the saved index is checked against it below.
        getCheckSound();
        sp = mContext.getSharedPreferences("sharedPreferences",
                Context.MODE_PRIVATE);
        spe = sp.edit();
        index = sp.getInt("position", 0);
        // The saved choice is checked against the current list. An index past its end, or a
        // non-zero index whose saved title differs from the title now at that index, resets the
        // choice to 0, saves it and shows a long toast. Index 0 is accepted without checking the
        // title.
        if (index >= ringList.size()||(index!=0&&!sp.getString("title", "").equals(ringList.get(index)))) {
            index = 0;
            checkSound = ringList.get(index);
            spe.putInt("position", index);
            spe.putString("title", ringList.get(index));
            spe.commit();
            T.showLong(context, "系统提示音已重置,请重新选择打卡声音");
        }
    }

    public void getCheckSound()
    {
        ringList = new ArrayList<String>();
        ringList.add("默认");
        ringList.add("人声");
        rm = new RingtoneManager(mContext);
        rm.setType(RingtoneManager.TYPE_NOTIFICATION);
        cursor = rm.getCursor();
        if (cursor.moveToFirst())
        {
            do
            {
                // Column 1 of the RingtoneManager cursor is its title column, so titles are
                // appended in cursor order, matching the index getRingtone uses.
                ringList.add(cursor.getString(1));
            }
            while (cursor.moveToNext());
        }
    }

    @Override
    public int getCount()
    {
        return ringList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return ringList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_sound_select, null);
            mHodler = new ViewHolder(convertView);
            convertView.setTag(mHodler);
        }
        else
        {
            mHodler = (ViewHolder)convertView.getTag();
        }
        // Only the row at index shows the icon; setting visibility on every bind keeps recycled
        // rows from showing a stale mark.
        mHodler.iv.setVisibility(position == index ? View.VISIBLE : View.GONE);
        mHodler.tv.setText(ringList.get(position));
        return convertView;
    }

    public static class ViewHolder
    {
        TextView tv;
        ImageView iv;
        RelativeLayout re;

        public ViewHolder(View view)
        {
            tv = (TextView)view.findViewById(R.id.item_sound_select_text);
            iv = (ImageView)view.findViewById(R.id.item_sound_select_icon);
            re = (RelativeLayout)view
                    .findViewById(R.id.item_sound_select_layout);
            re.getLayoutParams().height = CAMApp.getInstance().getProportion().tableRowH;
        }
    }

    private void stopPlay()
    {
        // lastPostion maps back to the source: 0 and 1 stop their SoundPool streams, and anything
        // higher stops ringtone lastPostion-2.
        if (lastPostion != -1) {
            if (lastPostion == 0) {
                soundPool.stop(musicPlayId);
            }
            else if (lastPostion == 1) {
                soundPool.stop(musicCheckInOutPlayId);
            }
            else {
                rm.getRingtone(lastPostion - 2).stop();
            }
        }
    }

    public void release()
    {
        // A system tone that was last played is stopped first; the sound pool is always released.
        if (lastPostion > 1)
        {
            rm.getRingtone(lastPostion - 2).stop();
            rm.stopPreviousRingtone();
        }
        // Streams are stopped and samples unloaded before the pool is released; the released pool
        // cannot play again.
        soundPool.stop(musicCheckInOutPlayId);
        soundPool.stop(musicPlayId);
        soundPool.unload(music);
        soundPool.unload(musicCheckInOut);
        soundPool.release();

    }

    private void initSoundPool()
    {
        // Allows up to 10 streams at once on the system audio stream; the last argument is
        // SoundPool's sample-rate converter quality.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music = soundPool.load(mContext, R.raw.checksound, 1);
        musicCheckInOut = soundPool.load(mContext, R.raw.checkinout, 1);
    }

    /**
     * Saves index together with its title, so the constructor can later tell whether the ringtone
     * list has shifted; commit writes synchronously.
     */
    public void saveCheckSound()
    {
        spe.putInt("position", index);
        spe.putString("title", ringList.get(index));
        spe.commit();
        checkSound = ringList.get(index);
    }
}
