package com.cyvonia.cam.android.communication.swipelay.implments;

import android.view.View;
import android.widget.BaseAdapter;

import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeAdapterInterface;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeItemMangerInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 记住列表中哪些条目是打开的：条目视图被复用时按新的位置恢复打开/关闭状态。
 * Single 模式下同时只打开一个条目。
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    public enum Mode {
        Single, Multiple
    }

    public static final int INVALID_POSITION = -1;

    private Mode mode = Mode.Single;
    protected int mOpenPosition = INVALID_POSITION;
    protected Set<Integer> mOpenPositions = new HashSet<Integer>();
    protected Set<SwipeLayout> mShownLayouts = Collections
            .newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());
    private final Map<SwipeLayout, SwipeMemory> mMemories = new WeakHashMap<SwipeLayout, SwipeMemory>();

    protected BaseAdapter mAdapter;

    public SwipeItemMangerImpl(BaseAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter can not be null");
        }
        if (!(adapter instanceof SwipeAdapterInterface)) {
            throw new IllegalArgumentException("adapter should implement the SwipeAdapterInterface");
        }
        this.mAdapter = adapter;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        mOpenPositions.clear();
        mShownLayouts.clear();
        mOpenPosition = INVALID_POSITION;
    }

    private int getSwipeLayoutId(int position) {
        if (mAdapter instanceof SwipeAdapterInterface) {
            return ((SwipeAdapterInterface) mAdapter).getSwipeLayoutResourceId(position);
        }
        return INVALID_POSITION;
    }

    /** 新建的条目视图：找到其中的 SwipeLayout 并记下位置 */
    public void initialize(View target, int position) {
        int resId = getSwipeLayoutId(position);
        SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(resId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        SwipeMemory memory = new SwipeMemory(position);
        swipeLayout.addSwipeListener(memory);
        mMemories.put(swipeLayout, memory);
        mShownLayouts.add(swipeLayout);
        restoreState(swipeLayout, position);
    }

    /** 复用的条目视图：改为新的位置并恢复该位置的状态 */
    public void updateConvertView(View target, int position) {
        int resId = getSwipeLayoutId(position);
        SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(resId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        SwipeMemory memory = mMemories.get(swipeLayout);
        if (memory == null) {
            initialize(target, position);
            return;
        }
        memory.setPosition(position);
        mShownLayouts.add(swipeLayout);
        restoreState(swipeLayout, position);
    }

    private void restoreState(SwipeLayout swipeLayout, int position) {
        if (isOpen(position)) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
    }

    @Override
    public void openItem(int position) {
        if (mode == Mode.Multiple) {
            mOpenPositions.add(position);
        } else {
            mOpenPosition = position;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void closeItem(int position) {
        if (mode == Mode.Multiple) {
            mOpenPositions.remove(position);
        } else if (mOpenPosition == position) {
            mOpenPosition = INVALID_POSITION;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : new ArrayList<SwipeLayout>(mShownLayouts)) {
            if (s != layout) {
                s.close();
            }
        }
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    @Override
    public List<Integer> getOpenItems() {
        if (mode == Mode.Multiple) {
            return new ArrayList<Integer>(mOpenPositions);
        }
        List<Integer> list = new ArrayList<Integer>();
        if (mOpenPosition != INVALID_POSITION) {
            list.add(mOpenPosition);
        }
        return list;
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> list = new ArrayList<SwipeLayout>();
        for (SwipeLayout s : mShownLayouts) {
            if (s.isOpened()) {
                list.add(s);
            }
        }
        return list;
    }

    @Override
    public boolean isOpen(int position) {
        if (mode == Mode.Multiple) {
            return mOpenPositions.contains(position);
        }
        return mOpenPosition == position;
    }

    /** 跟踪一个 SwipeLayout 当前所在的位置，打开/关闭时记下 */
    private class SwipeMemory implements SwipeLayout.SwipeListener {

        private int position;

        SwipeMemory(int position) {
            this.position = position;
        }

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Mode.Multiple) {
                mOpenPositions.add(position);
            } else {
                closeAllExcept(layout);
                mOpenPosition = position;
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (mode == Mode.Multiple) {
                mOpenPositions.remove(position);
            } else if (mOpenPosition == position) {
                mOpenPosition = INVALID_POSITION;
            }
        }
    }
}
