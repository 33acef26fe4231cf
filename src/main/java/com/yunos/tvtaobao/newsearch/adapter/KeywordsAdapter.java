/*
 * Builds a sectioned keyword list for a RecyclerView. setData stores history, hot-word and
 * suggestion lists, and initData flattens them into displayList as title rows, keyword rows and an
 * optional placeholder; getItemCount adds one blank spacer row after them. Which sections appear
 * depends on hasInput and on whether suggestions are empty. currentSelectPos is state shared by
 * data refreshes, binding and focus handling: setData clears it or moves it to the selected
 * keyword's new row, onBindViewHolder colors rows from it and focusState, and onFocusChange
 * updates it and reports focused keywords to the OnKeywordSelectedListener. No setData overload
 * calls a notify method.
 */
package com.yunos.tvtaobao.newsearch.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yunos.tvtaobao.search.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the focus listener for every keyword row and every title delete button it creates.
 */
public class KeywordsAdapter extends RecyclerView.Adapter implements View.OnFocusChangeListener{

    /**
     * Text color of keyword rows that are neither focused nor selected.
     */
    private final int textColor = 0xFF87AAC0;
    /**
     * Text color of the selected row while the list is not focused, or while a delete button holds
     * focus.
     */
    private int selectedTextColor = 0xFFFF6000;
    /**
     * Text color of the non-focusable placeholder row.
     */
    private final int emptyTextColor = 0x6699BDD5;

    /**
     * Section tags stored in KeywordsData.type; the five-argument setData uses them to find which
     * new list to search for the selected keyword.
     */
    public static final int HISTORY = 0x1;
    public static final int HOTWORDS = 0x2;
    public static final int SUGGEST = 0x3;

    private List<String> historyWords;
    private List<String> hotWords;
    private List<String> suggestWords;
    /**
     * Rows in display order: TitleData, KeywordsData, or Integer 0 for the placeholder. initData
     * replaces the whole list. It is null until the first setData, and getItemCount then returns
     * 0.
     */
    private List displayList;
    /**
     * Held weakly and used both for findFocus during binding and as a gate that makes
     * onFocusChange ignore events while no list is attached.
     */
    private WeakReference<RecyclerView> recyclerViewWeakReference;
    private Drawable selector;

    private Drawable deleteBtnBgSelector;

    private Drawable deleteBtnIconSelector;

    /**
     * True when a search term was typed; it hides the history section and makes an empty
     * suggestion list show the placeholder.
     */
    private boolean hasInput = false;

    private OnKeywordSelectedListener keywordSelectedListener;

    private View.OnClickListener itemClickListener;

    private View.OnClickListener deleteBtnClickListener;

    /**
     * Index in displayList of the selected keyword row, or -1 for none.
     */
    private int currentSelectPos = -1;
    /**
     * Selection held just before the last focus change on a keyword row; a delete button gaining
     * focus restores it.
     */
    private int previousSelectPos = -1;

    private boolean focusState = false; //RecyclerView是否处于获得焦点的状态


    public void setKeywordSelectedListener(OnKeywordSelectedListener listener){
        keywordSelectedListener = listener;
    }

    public void setDeleteBtnOnClickListener(View.OnClickListener listener){
        deleteBtnClickListener = listener;
    }

    public void setItemClickListener(View.OnClickListener listener){
        itemClickListener = listener;
    }

    /**
     * Passes hasInput as true, so this overload never shows the history section.
     */
    public void setData(List<String> historyWords, List<String> hotWords, List<String> suggestWords){
        setData(historyWords, hotWords, suggestWords, true);
    }

    /**
     * Always clears the selection, unlike the five-argument overload.
     */
    public void setData(List<String> historyWords, List<String> hotWords, List<String> suggestWords, boolean hasInput){

        this.historyWords = historyWords;
        this.hotWords = hotWords;
        this.suggestWords = suggestWords;
        this.hasInput = hasInput;
        currentSelectPos = -1;

        initData();
    }


    /**
     * With ifRedraw false, the selection is kept when neither history nor suggestions changed and
     * hasInput is unchanged. Otherwise the selected keyword is looked up by its text in its own
     * section of the new lists and moved to its new row, or cleared if it is gone or its section
     * is now hidden.
     */
    public void setData(List<String> historyWords, List<String> hotWords, List<String> suggestWords, boolean hasInput, boolean ifRedraw){
        // Two null lists or the same list instance count as unchanged; lists of different sizes
        // count as changed without comparing items.
        boolean historyChange = false;
        if(historyWords == null && this.historyWords != null){
            historyChange = true;
        }else if(historyWords != null && this.historyWords == null){
            historyChange = true;
        }else {
            if(historyWords == this.historyWords){
                historyChange = false;
            }else {
                if(historyWords.size() == this.historyWords.size()){
                    for(int i=0;i<historyWords.size();i++){
                        if(!historyWords.get(i).equals(this.historyWords.get(i))){
                            historyChange = true;
                            break;
                        }
                    }
                }else {
                    historyChange = true;
                }
            }
        }

        boolean suggestChange = false;
        if(suggestWords == null && this.suggestWords != null){
            suggestChange = true;
        }else if(suggestWords != null && this.suggestWords == null){
            suggestChange = true;
        }else {
            if(suggestWords == this.suggestWords){
                suggestChange = false;
            }else {
                if(suggestWords.size() == this.suggestWords.size()){
                    for(int i=0;i<suggestWords.size();i++){
                        if(!suggestWords.get(i).equals(this.suggestWords.get(i))){
                            suggestChange = true;
                            break;
                        }
                    }
                }else {
                    suggestChange = true;
                }
            }
        }

        // Hot words are never compared, so a change to hot words alone leaves the selection as it
        // is. A flip of hasInput moves the sections, so it counts as a change.
        boolean inputChange = this.hasInput != hasInput;
        // Stored only after both comparisons, which read the old values through the fields.
        this.hotWords = hotWords;
        this.suggestWords = suggestWords;
        this.historyWords = historyWords;
        this.hasInput = hasInput;

        if(ifRedraw){
            currentSelectPos = -1;
        }else {
            if(historyChange || suggestChange || inputChange){
                // displayList still holds the old rows here, so this reads the keyword that was
                // selected before the update; the plain list names below refer to the new
                // parameters.
                if(currentSelectPos != -1 && displayList != null && currentSelectPos < displayList.size()){
                    Object obj = displayList.get(currentSelectPos);
                    if(obj instanceof KeywordsData){
                        String text = ((KeywordsData) obj).text;
                        int type = ((KeywordsData) obj).type;
                        // Each count includes that section's title row. History counts 0 when it
                        // is null or empty (it is not shown then), suggestions only when null.
                        int historySize = historyWords == null || historyWords.isEmpty() ? 0 : historyWords.size()+1;
                        int suggestSize = suggestWords == null ? 0 : suggestWords.size()+1;
                        int index = -1;
                        if(type == SUGGEST){
                            if(suggestWords == null){
                                index = -1;
                            }else {
                                // When suggestions are shown they form the first section with
                                // their title at row 0, so word i sits at row i+1; for suggestions
                                // [a, b] with b selected, index 1 gives row 2.
                                index = suggestWords.indexOf(text);
                            }
                            if(index == -1){
                                currentSelectPos = -1;
                            }else {
                                if(suggestWords == null || index == -1){
                                    currentSelectPos = -1;
                                }else {
                                    currentSelectPos = index+1;
                                }
                            }
                        }else if(type == HISTORY){
                            if(historyWords == null){
                                index = -1;
                            }else {
                                index = historyWords.indexOf(text);
                            }
                            if(index == -1){
                                currentSelectPos = -1;
                            }else if(hasInput || suggestSize > 1){//有输入文本或建议词时不显示历史记录
                                currentSelectPos = -1;
                            }else {
                                // History is only ever shown as the first section, after its title
                                // at row 0, so word i sits at row i+1.
                                currentSelectPos = index+1;
                            }
                        }else if(type == HOTWORDS){
                            if(hotWords == null){
                                index = -1;
                            }else {
                                index = hotWords.indexOf(text);
                            }
                            if(index == -1){
                                currentSelectPos = -1;
                            }else if(hasInput){
                                if(suggestSize <= 1){
                                    // With input and a null or empty suggestion list, the rows are
                                    // the suggest title, the placeholder and the hot-words title. A
                                    // hot word at index i therefore sits at row i+3.
                                    currentSelectPos = index+2+1;
                                }else {
                                    currentSelectPos = -1;
                                }
                            }else if(suggestSize > 1){//有建议词时不显示搜索发现
                                currentSelectPos = -1;
                            }else {
                                // No input and no suggestions, so the history block, if shown,
                                // comes first. With three history words historySize is 4, and hot
                                // word 0 maps to 0+1+4 = 5: history title 0, words 1 to 3,
                                // hot-words title 4.
                                currentSelectPos = index+1+historySize;
                            }
                        }
                    }
                }
            }else {
                //selector情况不变
            }
        }

        // Rebuilds displayList from the new lists after the remapping has read the old one.
        initData();
    }

    public int getCurrentSelectPos(){
        return currentSelectPos;
    }

    public void setSelector(Drawable selector){
        this.selector = selector;
    }

    public void setDeleteBtnBgSelector(Drawable selector){
        this.deleteBtnBgSelector = selector;
    }

    public void setDeleteBtnIconSelector(Drawable selector){
        this.deleteBtnIconSelector = selector;
    }

    /**
     * Section order is history, then suggestions or the placeholder, then hot words; each section
     * starts with a TitleData, and only the history title shows the delete button.
     */
    private void initData(){
        displayList = new ArrayList<>();
        if((suggestWords == null || suggestWords.isEmpty()) && !hasInput && historyWords != null && !historyWords.isEmpty()){
            //不包含搜索输入词的时候才去加搜索历史标题和搜索历史数据
            TitleData historyTitle = new TitleData();
            historyTitle.title = "历史搜索";
            historyTitle.hasDeleteButton = true;
            displayList.add(historyTitle);
            for(String word:historyWords){
                displayList.add(new KeywordsData(word, HISTORY));
            }
        }
        if(suggestWords != null && !suggestWords.isEmpty()){
            TitleData suggestTitle = new TitleData();
            suggestTitle.title = "猜你想搜";
            suggestTitle.hasDeleteButton = false;
            displayList.add(suggestTitle);
            for(String word:suggestWords){
                displayList.add(new KeywordsData(word, SUGGEST));
            }
        }else if(hasInput){
            //输入了搜索词但建议词列表为空时，在“猜你想搜”下添加不可点击的“暂无相关内容”占位项
            TitleData suggestTitle = new TitleData();
            suggestTitle.title = "猜你想搜";
            suggestTitle.hasDeleteButton = false;
            displayList.add(suggestTitle);
            // getItemViewType maps this Integer to view type 2, and onBindViewHolder gives it the
            // empty-result text.
            displayList.add(0);
        }

        // Hot words show whenever suggestions are null or empty, with or without typed input.
        if((suggestWords == null || suggestWords.isEmpty()) && hotWords != null && !hotWords.isEmpty()){
            TitleData hotWordsTitle = new TitleData();
            hotWordsTitle.title = "搜索发现";
            hotWordsTitle.hasDeleteButton = false;
            displayList.add(hotWordsTitle);
            for(String word:hotWords){
                displayList.add(new KeywordsData(word, HOTWORDS));
            }
        }
    }

    /**
     * Selects the first keyword row, whatever its section, and reports it with first set to true.
     * It rebinds nothing, and it leaves the selection at -1 when no keyword row exists.
     */
    public void selectDefaultSuggest(){
        if(displayList != null && !displayList.isEmpty()){
            currentSelectPos = findFirstSelectPos();
            if(currentSelectPos >= 0 && currentSelectPos < displayList.size()){
                Object obj = displayList.get(currentSelectPos);
                if(obj instanceof KeywordsData){
                    if(keywordSelectedListener != null){
                        keywordSelectedListener.onKeyWordSelected(currentSelectPos, ((KeywordsData) obj).text, true);
                    }
                }
            }
        }
    }

    /**
     * Returns the first KeywordsData index, or -1 when there is none or displayList is null.
     */
    private int  findFirstSelectPos(){
        int pos = -1;
        if(displayList != null){
            for(int i = 0;i<displayList.size();i++){
                Object data = displayList.get(i);
                if(data instanceof KeywordsData){
                    return i;
                }
            }
        }
        return pos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == 0){
            TextView textView = new TextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimensionPixelSize(R.dimen.values_dp_24));
            textView.setTextColor(textColor);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Keyword rows take focus and report it to onFocusChange, which moves the selection
            // and notifies the listener.
            textView.setFocusable(true);
            textView.setOnFocusChangeListener(this);
            holder = new ItemViewHolder(textView);
        }else if(viewType == 1){

            RelativeLayout layout = new RelativeLayout(parent.getContext());
            TextView tvTitle = new TextView(parent.getContext());
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimensionPixelSize(R.dimen.values_dp_30));
            tvTitle.setTextColor(0xFFFFFFFF);
            tvTitle.setIncludeFontPadding(false);
            tvTitle.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layout.addView(tvTitle, titleParams);

            ImageView btn = new ImageView(parent.getContext());
            int btn_w = parent.getResources().getDimensionPixelSize(R.dimen.values_dp_52);
            int btn_h = parent.getResources().getDimensionPixelSize(R.dimen.values_dp_40);
            int btn_h_padding = parent.getResources().getDimensionPixelSize(R.dimen.values_dp_13);
            int btn_v_padding = parent.getResources().getDimensionPixelSize(R.dimen.values_dp_7);

            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(btn_w, btn_h);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The button, not the title layout, is focusable, so focus in a title row lands only
            // on the delete button.
            btn.setFocusable(true);
            btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            btn.setPadding(btn_h_padding, btn_v_padding, btn_h_padding, btn_v_padding);
            layout.addView(btn, buttonParams);
            layout.setFocusable(false);
            // Routes button focus to onFocusChange, which puts back the selection cleared when a
            // keyword row lost focus.
            btn.setOnFocusChangeListener(this);
            holder = new TitleViewHolder(layout, tvTitle, btn);
        }else if(viewType == 2){
            TextView textView = new TextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimensionPixelSize(R.dimen.values_dp_24));
            textView.setTextColor(emptyTextColor);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // The placeholder shares ItemViewHolder with keyword rows; onBindViewHolder tells them
            // apart by this focusable flag.
            textView.setFocusable(false);
            holder = new ItemViewHolder(textView);
        }else if(viewType == -1){
            View view = new View(parent.getContext());
            // Transparent spacer below the last row; the view is not focusable.
            view.setBackgroundColor(0x00000000);
            view.setFocusable(false);
            holder = new EmptyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the list only weakly, for focus lookups during binding and focus callbacks.
        recyclerViewWeakReference = new WeakReference<RecyclerView>(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerViewWeakReference = new WeakReference<RecyclerView>(recyclerView);
    }

    /**
     * Returns null for any position outside displayList, including the trailing spacer.
     */
    public Object getData(int pos){
        if(displayList != null && pos >= 0 && pos < displayList.size()){
            return displayList.get(pos);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int defaultHorizontalPadding =  holder.itemView.getResources().getDimensionPixelSize(R.dimen.values_dp_16);

        if(holder instanceof TitleViewHolder){

            TitleData data = (TitleData) displayList.get(position);
            // Titles get one and a half times the default left padding, matching keyword rows.
            holder.itemView.setPadding((int)(defaultHorizontalPadding*1.5f),0,0,0);
            ((TitleViewHolder)holder).tvTitle.setText(data.title);
            ((TitleViewHolder) holder).btn.setVisibility(data.hasDeleteButton ? View.VISIBLE : View.GONE);

            ((TitleViewHolder) holder).btn.setBackgroundDrawable(deleteBtnBgSelector);
            ((TitleViewHolder) holder).btn.setImageDrawable(deleteBtnIconSelector);
            ((TitleViewHolder) holder).btn.setOnClickListener(deleteBtnClickListener);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(position > 0){//如果是第一个就不加topMargin了
                layoutParams.topMargin = holder.itemView.getResources().getDimensionPixelSize(R.dimen.values_dp_48);
            }else {
                layoutParams.topMargin = 0;
            }
            layoutParams.bottomMargin = holder.itemView.getResources().getDimensionPixelSize(R.dimen.dp_8);
            holder.itemView.setLayoutParams(layoutParams);
        }else if(holder instanceof ItemViewHolder){

            TextView textView = (TextView) holder.itemView;
            if(textView.isFocusable()){
                // Focusable ItemViewHolder rows are always KeywordsData rows, so this cast does
                // not meet the placeholder.
                KeywordsData data = (KeywordsData) displayList.get(position);

                textView.setText(data.text);
                // onFocusChange reads this tag back to learn which row gained or lost focus.
                textView.setTag(R.id.values_view_tag_0, position);

                // While the list is focused, text is white and only the selected row gets the
                // selector background; otherwise the selected row uses the selected color and no
                // row has a background.
                textView.setTextColor(focusState ? 0xFFFFFFFF : textColor);
                if(position == currentSelectPos && !focusState){
                    textView.setTextColor(selectedTextColor);
                }
                textView.setOnClickListener(itemClickListener);

                textView.setBackgroundDrawable((focusState && currentSelectPos == position) ? selector : null);
            }else {
                textView.setText("暂无相关内容");
                textView.setBackgroundDrawable(null);
            }

            //焦点在标题的删除按钮上时，当前选中项仍显示选中文字颜色，不显示焦点背景
            if(position == currentSelectPos && recyclerViewWeakReference != null && recyclerViewWeakReference.get() != null){
                // findFocus returns the focused descendant; the only focusable ImageViews this
                // adapter creates are the title delete buttons.
                View view = recyclerViewWeakReference.get().findFocus();
                if(view instanceof ImageView){
                    textView.setTextColor(selectedTextColor);
                    textView.setBackgroundDrawable(null);
                }
            }

            // Keyword and placeholder rows get a fixed height with small margins above and below.
            textView.setPadding((int)(defaultHorizontalPadding*1.5f), 0, defaultHorizontalPadding, 0);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, holder.itemView.getResources().getDimensionPixelSize(R.dimen.values_dp_44));
            layoutParams.topMargin = holder.itemView.getResources().getDimensionPixelSize(R.dimen.values_dp_6);
            layoutParams.bottomMargin = holder.itemView.getResources().getDimensionPixelSize(R.dimen.values_dp_6);
            holder.itemView.setLayoutParams(layoutParams);
        }else if(holder instanceof  EmptyViewHolder){
            // Fixed-height blank row after the last real row.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, holder.itemView.getResources().getDimensionPixelSize(R.dimen.dp_52));
            holder.itemView.setLayoutParams(layoutParams);
        }

    }

    /**
     * Returns 0 for a title; for any other row, the number of titles before it plus 1. With
     * history title 0, words 1 to 3 and hot title 4, row 5 gives 2+1 = 3. Expects pos within
     * displayList.
     */
    public long getDataType(int pos){
        long type = 0;
        Object data = displayList.get(pos);
        if(data instanceof TitleData){
            type = 0;
        }else {
            for(int i=0;i<pos;i++){
                if(displayList.get(i) instanceof TitleData){
                    type++;
                }
            }
            type++;
        }

        return type;
    }

    @Override
    public long getItemId(int position) {

        // The trailing spacer has no data row, so it gets id -1.
        if(position >= displayList.size()){
            return -1;
        }

        Object data = displayList.get(position);
        long viewType = getDataType(position);

        if(data != null){
            // Shifts the section value left 32 bits and ORs in the row object's hashCode.
            // KeywordsData and TitleData keep Object's identity hash, so their ids change each
            // time initData rebuilds the rows.
            return (viewType << 32) | (data.hashCode());
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // One more than displayList for the blank spacer, which has no data row.
        return displayList == null ? 0 : displayList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // The spacer position past the last data row is type -1.
        if(position >= displayList.size()){
            return -1;
        }
        Object data = displayList.get(position);
        return data instanceof TitleData ? 1 : (data instanceof Integer ? 2 : 0);
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder{

        public ItemViewHolder(TextView itemView) {
            super(itemView);
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder{

        public TextView tvTitle;
        public ImageView btn;
        public TitleViewHolder(View itemView, TextView tv, ImageView imageView) {
            super(itemView);
            tvTitle = tv;
            btn = imageView;
        }
    }

    /**
     * A section header row; hasDeleteButton controls whether the bound delete button is visible.
     */
    private static class TitleData{

        public String title;
        public boolean hasDeleteButton;
    }

    /**
     * A keyword row: the text shown and reported to the listener, plus one of HISTORY, HOTWORDS or
     * SUGGEST.
     */
    public static class KeywordsData{
        public String text;
        public int type;

        public KeywordsData(String text, int type){
            this.text = text;
            this.type = type;
        }
    }

    /**
     * Rebinds only the new row; the row selected before is not refreshed here.
     */
    public void setCurrentSelectPos(int currentSelectPos) {
        this.currentSelectPos = currentSelectPos;
        if(currentSelectPos >= 0 && currentSelectPos < getItemCount()){
            notifyItemChanged(currentSelectPos);
        }
    }

    /**
     * Returns 0 for a title, -1 for an out-of-range position, and for other rows their 1-based
     * place in their section, found by counting keyword rows back to the title. With history title
     * 0 and words 1 to 3, position 3 counts 3, 2 and 1 and returns 3.
     */
    public int getItemPos(int pos){
        int index = -1;
        if(displayList != null && !displayList.isEmpty() && pos >= 0 && pos < displayList.size()){
            Object data = displayList.get(pos);
            if(data instanceof TitleData){
                index = 0;
                return index;
            }else {
                index = 0;
                for(int i=pos;i >= 0;i--){
                    Object o = displayList.get(i);
                    if(o instanceof  KeywordsData){
                        index++;
                    }else if(o instanceof TitleData){
                        return index;
                    }

                }
            }
        }

        return index;
    }

    /**
     * Rebinds every row so that colors and selector backgrounds switch between focused and
     * unfocused styling.
     */
    public void setFocusState(boolean state){
        focusState = state;
        notifyDataSetChanged();
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(recyclerViewWeakReference != null && recyclerViewWeakReference.get() != null){
            // The first focus gain while focusState is false only turns on focused styling and
            // rebinds all rows; for that event the selection is not moved and the listener is not
            // called.
            if(hasFocus && !focusState){
                focusState = true;
                notifyDataSetChanged();
            }else{
                if(v instanceof TextView){
                    int position = -1;

                    try {
                        // A view without an Integer tag throws here; the exception is caught, so
                        // position stays -1 and the selection is left as it was.
                        position = (Integer) v.getTag(R.id.values_view_tag_0);

                        if(hasFocus){
                            previousSelectPos = currentSelectPos;
                            currentSelectPos = position;
                        }else {
                            // A row losing focus clears the selection only while the list is in
                            // focused mode, keeping it in previousSelectPos.
                            if(focusState) {
                                previousSelectPos = currentSelectPos;
                                currentSelectPos = -1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    v.setBackgroundDrawable(hasFocus ? selector : null);

                    // In focused mode the focused row is white, and a row that loses focus is
                    // white unless it is still the selection.
                    if(focusState){
                        if(hasFocus){
                            ((TextView) v).setTextColor(0xFFFFFFFF);
                        }else {
                            ((TextView) v).setTextColor(currentSelectPos == position ? selectedTextColor : 0xFFFFFFFF);
                        }
                    } else {
                        ((TextView) v).setTextColor(hasFocus ? 0xFFFFFFFF : (currentSelectPos == position ? selectedTextColor : textColor));
                    }
                    ((TextView) v).setEllipsize(hasFocus ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
                    ((TextView) v).setMarqueeRepeatLimit(-1);

                    // Reports first as false, which tells a focus move apart from
                    // selectDefaultSuggest.
                    if(hasFocus && keywordSelectedListener != null){
                        keywordSelectedListener.onKeyWordSelected(position, ((TextView)v).getText().toString(), false);
                    }
                }

                // When focus moves from keyword row 3 to a delete button, the row's loss sets
                // previousSelectPos to 3 and the selection to -1; this restores 3 and rebinds that
                // row, which then shows the selected color without a background.
                if(v instanceof ImageView && hasFocus){
                    currentSelectPos = previousSelectPos;
                    notifyItemChanged(currentSelectPos);
                }
            }
        }
    }

    /**
     * pos is the row index in displayList; first is true only for calls from selectDefaultSuggest.
     */
    public interface OnKeywordSelectedListener{
        void onKeyWordSelected(int pos, String keyword, boolean first);
    }

    /**
     * Holder for the trailing spacer row.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder{
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
