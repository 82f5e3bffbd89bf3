/*
 * Shows a bookshelf screen with three sections, each capped at four rows: books bought and books
 * favorited, both fetched from the server, and EPUB files found in the local download directory.
 * Purchases load first, and their response handler then requests favorites, so the two server
 * lists always arrive in that order. Local files are listed only after the user accepts a
 * confirmation dialog and grants storage permission. Local rows and taps go through the bound book
 * collection service to resolve a Book from a file path, while server rows render straight from
 * the parsed JSON maps. Each section's "more" control opens a fuller list screen.
 */
package com.melvavio.htreader.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.melvavio.htreader.utils.FileUtil;
import com.melvavio.htreader.view.LoadMoreView;
import com.ixleria.android.kooreader.KooReader;
import com.ixleria.android.kooreader.libraryService.BookCollectionShadow;
import com.ixleria.android.kooreader.util.AndroidImageSynchronizer;
import com.ixleria.klibrary.core.image.ZLImage;
import com.ixleria.klibrary.core.image.ZLImageProxy;
import com.ixleria.klibrary.ui.android.image.ZLAndroidImageManager;
import com.ixleria.kooreader.Paths;
import com.ixleria.kooreader.book.Book;
import com.ixleria.kooreader.book.CoverUtil;
import com.ixleria.kooreader.formats.PluginCollection;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 书架（本地&收藏）
 */
public class LocalAndLoveBookActivity extends MyActivity {

    /**
     * Purchased books as parsed JSON maps. It starts as an empty list so the empty-shelf check in
     * getLoveData can call isEmpty even when the purchase request returned a non-zero code.
     */
    ArrayList buyData = new ArrayList();
    /**
     * Favorited books as parsed JSON maps. onCreate sets it to an empty list, and it is replaced
     * only when the favorites request returns code 0.
     */
    ArrayList loveData;
    /**
     * This adapter and buyAdapter are recreated each time their response succeeds, not updated in
     * place.
     */
    private LoveAdapter loveAdapter;
    private LoveAdapter buyAdapter;
    private ListView listBuy,listView,listLove;
    private LoadMoreView buyMore,localLoadMore,loveLoadMore;
    private View bookContent;
    /**
     * Passed to CoverUtil to read cover images from book files.
     */
    PluginCollection pluginCollection;
    /**
     * Glide options shared by every LoveAdapter row; onCreate configures the placeholder and
     * centerCrop before any server response can build a row.
     */
    RequestOptions option = new RequestOptions();
    /**
     * Local EPUB files, newest first. This stays null until storage permission is granted and
     * getDownloadBooks runs, so ShelfAdapter and the empty check both treat null as no files.
     */
    List<File> fileList;
    private ShelfAdapter adapter;

    /**
     * Client for the book collection service; openBook and getBook bind it per call and onStop
     * unbinds it.
     */
    BookCollectionShadow myCollection;
    /**
     * Used by getCover to synchronize cover images that are not yet loaded.
     */
    AndroidImageSynchronizer imageSynchronizer;
    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Endpoint that returns the user's favorites; only getLoveData uses it.
     */
    String list_URL = Const.mUrl+"/api/htbookcollectlog/list";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_and_love_book);
        back();
        title("我的书架");

        // These three helpers are created before the adapters and requests, because list rows and
        // cover loading depend on them.
        myCollection = new BookCollectionShadow();
        pluginCollection = PluginCollection.Instance(Paths.systemInfo(context));
        imageSynchronizer = new AndroidImageSynchronizer(this);
        loveData = new ArrayList();

        listBuy = (ListView)findViewById(R.id.listBuy);
        listView = (ListView)findViewById(R.id.grid);
        listLove = (ListView)findViewById(R.id.listLove);
        bookContent = findViewById(R.id.bookContent);
        buyMore = (LoadMoreView)findViewById(R.id.buyMore);
        localLoadMore = (LoadMoreView)findViewById(R.id.localLoadMore);
        loveLoadMore = (LoadMoreView)findViewById(R.id.loveLoadMore);

        buyMore.leftView.setText("已购");
        localLoadMore.leftView.setText("下载");
        loveLoadMore.leftView.setText("收藏");

        //已购更多
        buyMore.rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               //代表已购更多
                Intent intent = new Intent();
                // Type 1 tells BookLoveActivity to show purchases; the favorites control below
                // passes 2.
                intent.setClass(context,BookLoveActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });
        //收藏更多
        loveLoadMore.rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //代表收藏更多
                Intent intent = new Intent();
                intent.setClass(context,BookLoveActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
            }
        });
        ///本地更多
        localLoadMore.rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context,LocalBooksNewActivity.class);
                startActivity(intent);
            }
        });

        adapter = new ShelfAdapter();
        listView.setAdapter(adapter);
        listBuy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes buyData directly; this holds because buyAdapter shows the
                // first four entries of this same list. Gson parses untyped JSON numbers into
                // Double, hence the cast to Number and intValue.
                Number bookId = (Number) ((LinkedTreeMap) buyData.get(i)).get("bookId");
                Intent intent = new Intent();
                intent.setClass(context,BookDetailActivity.class);
                intent.putExtra("bookId",bookId.intValue());
                startActivity(intent);
            }
        });
        listLove.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same lookup as the purchased list, against loveData.
                Number bookId = (Number) ((LinkedTreeMap) loveData.get(i)).get("bookId");
                Intent intent = new Intent();
                intent.setClass(context,BookDetailActivity.class);
                intent.putExtra("bookId",bookId.intValue());
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores rapid repeat taps so one book is not opened twice.
                if (ClickUtil.isFastClick()) return;
                File file = fileList.get(i);
                openBook(file.getPath());
            }
        });
        option.placeholder(R.mipmap.icon_book_error).centerCrop();
        // getMyBooks and getBuyData run independently, getBuyData chains to getLoveData, and the
        // permission dialog appears while these requests are in flight.
        getMyBooks();
        getBuyData();
        requestPermisson();
    }

    /**
     * Requests the user's book list with type 1 and only prints the response; no list or adapter
     * uses it.
     */
    private void getMyBooks() {
        OkHttpUtils.get().url(Const.mUrl+"/api/xskt/v2/get/user/book/lists")
                .addParams("apikey",MyApp.API_KEY)
                .addParams("type","1")
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showProgress();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgress();
            }

            @Override
            public void onResponse(String response, int id) {
                System.out.println("mybooks:"+response);
            }
        });
    }

    /**
     * Loads purchased books. The success handler chains to getLoveData whether or not the code is
     * 0, but an error response ends the chain in onError and favorites are not loaded.
     */
    private void getBuyData() {
        OkHttpUtils.post().url(Const.mUrl + "/api/book/purchased/list")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showProgress();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgress();
            }

            @Override
            public void onResponse(String response, int id) {
                System.out.println("buy:" + response);
                // The response is parsed into a plain map, so "code" comes back as a Double and
                // "data" as a list of LinkedTreeMap.
                HashMap<String,Object> result = GsonUtils.from(response, HashMap.class);
                int code = ((Number) result.get("code")).intValue();
                if (code == 0) {
                    buyData = (ArrayList) result.get("data");
                    System.out.println("buyData:" + buyData.size());
                    buyAdapter = new LoveAdapter(buyData);
                    listBuy.setAdapter(buyAdapter);
                }
                // Runs after buyData may have been replaced, so the empty-shelf check in
                // getLoveData sees the purchase result.
                getLoveData();
            }
        });
    }

    /**
     * Loads favorites and then decides whether the whole shelf is empty.
     */
    private void getLoveData() {
        OkHttpUtils.post().url(list_URL)
                .addParams("apikey",MyApp.API_KEY)
                .addParams("userId",String.valueOf(MyApp.USER_ID))
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showProgress();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgress();
            }

            @Override
            public void onResponse(String response, int id) {
                System.out.println("love:" + response);
                HashMap<String, Object> result = GsonUtils.from(response, HashMap.class);
                int code = ((Number) result.get("code")).intValue();
                if (code == 0) {
                    loveData = (ArrayList) result.get("data");
                    loveAdapter = new LoveAdapter(loveData);
                    listLove.setAdapter(loveAdapter);
                }
                //如果书架为空
                if (buyData.isEmpty() && loveData.size() == 0 && (fileList==null || fileList.size()==0)) {
                    setEmpty(true);
                    bookContent.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Releases the binding made by openBook or getBook.
        myCollection.unbind();
    }


    /**************************************************************************************************************************************/
    /***********************************************************书籍操作*********************************************************************/
    /**************************************************************************************************************************************/
    private void openBook(final String path){
        myCollection.bindToService(context, new Runnable() {
            public void run() {
                Book book = myCollection.getBookByFile(path);
                System.out.println(new Gson().toJson(book));
                if (book == null) {
                    Toast.makeText(context, "无法打开该书籍", Toast.LENGTH_SHORT).show();
                    return;
                }
                System.out.println(book.getTitle());
                KooReader.openBookActivity(context, book,null);
            }
        });

    }

    /**
     * Called from ShelfAdapter.getView for every row it draws. It fills the title and cover only
     * after the service binds and resolves the file. If no Book is found, the row keeps whatever
     * it showed before.
     */
    public void getBook(final File file,final TextView titleTx,final ImageView image){
        myCollection.bindToService(context, new Runnable() {
            public void run() {
                final Book book = myCollection.getBookByFile(file.getPath());
                if (book!=null){
                    System.out.println(book.getTitle());
                    titleTx.setText(book.getTitle());
                    getCover(book,image);
                }

            }
        });
    }

    /**
     * Only proxy images are drawn. A cover that is already synchronized is decoded at once.
     * Otherwise synchronization starts and the same decode runs in its completion callback. A null
     * cover or a non-proxy image leaves imageView unchanged.
     */
    private void getCover(Book book,final ImageView imageView){
        final ZLImage zlImage = CoverUtil.getCover(book, pluginCollection);
        if (zlImage == null){
            return;
        }
        if (zlImage instanceof ZLImageProxy){
            ZLImageProxy castedImage = (ZLImageProxy) zlImage;
            if (castedImage.isSynchronized()){
                // getBitmap(300,300) asks the image manager for a bitmap sized for a 300 by 300
                // box.
                Bitmap bitmap = ((ZLAndroidImageManager) ZLAndroidImageManager.Instance()).getImageData(zlImage).getBitmap(300,300);
                imageView.setImageBitmap(bitmap);
            }else{
                castedImage.startSynchronization(imageSynchronizer,new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = ((ZLAndroidImageManager) ZLAndroidImageManager.Instance()).getImageData(zlImage).getBitmap(300,300);
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }

    /**
     * Lists EPUB files in the download directory, newest first, and refreshes the local section.
     */
    private void getDownloadBooks(){
        File bookDir = FileUtil.getDownloadDir();
        System.out.println("bookDir:"+bookDir.getPath());
        File[] files = bookDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                // endsWith is case-sensitive, so a file named BOOK.EPUB is not listed.
                return name.endsWith(".epub");
            }
        });
        // listFiles returns null when the directory is missing or cannot be read; that case
        // becomes an empty list. Arrays.asList gives a fixed-size list, which can still be sorted
        // in place.
        fileList = Arrays.asList(files == null ? new File[0] : files);
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Orders by descending modification time, for example a file stamped 2000 comes
                // before one stamped 1000; equal times return -1, never 0.
                return o1.lastModified()<o2.lastModified()?1:-1 ;
            }
        });
        // The adapter reads fileList directly, so only a notify is needed after the reference
        // changes.
        adapter.notifyDataSetChanged();
    }



    public void requestPermisson(){

        // The storage request starts only when the user confirms this dialog. If the dialog is
        // dismissed, fileList stays null and the local section shows no rows.
        DialogUtil.confirm(context, "本功能需要获取您的文件存储权限，用于获取本地书籍文件", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                XXPermissions.with(context)
                        .permission(permissions)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // The all flag is not checked; any grant callback triggers the
                                // directory scan.
                                getDownloadBooks();
                            }

                            @Override
                            public void onDenied(List<String> list, boolean b) {
                                OnPermissionCallback.super.onDenied(list, b);
                                // Denial only shows a toast; the local section stays empty.
                                Toast.makeText(context, "没有文件权限", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

    }

    /**
     * Shows up to four local files. Each row's title and cover are filled later by getBook through
     * the collection service.
     */
    class ShelfAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public int getCount() {
            // Caps the rows at four: ten files show 4 rows, two files show 2.
            return fileList == null ? 0 : Math.min(fileList.size(),4);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; no caller here relies on item ids.
            return 0;
        }

        @Override
        public File getItem(int i) {
            return fileList.get(i);
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Reuses a recycled row's ViewHolder when there is one, so the cover and title views
            // are looked up only once per inflated row.
            if (view == null){
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_localbook,viewGroup,false);
                holder.icon = (ImageView)view.findViewById(R.id.cover);
                holder.name = (TextView)view.findViewById(R.id.title);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            // Every bind starts a service lookup for this file, including rebinds of recycled
            // rows.
            getBook(getItem(i),holder.name,holder.icon);
            return view;
        }


    }

    /**
     * Shared by both adapters, since both inflate item_localbook with the same cover and title
     * views.
     */
    class ViewHolder{
        ImageView icon;
        TextView name;
    }


    /**
     * Shows up to four server book entries, each a Gson LinkedTreeMap with "title" and "litpic"
     * keys. It is used for both the purchased and favorited lists.
     */
    class LoveAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List dataList;

        public LoveAdapter(List dataList) {
            this.dataList = dataList;

            inflater = LayoutInflater.from(LocalAndLoveBookActivity.this);
        }

        @Override
        public int getCount() {
            if (dataList == null)return 0;
            // Same four-row cap as ShelfAdapter: six entries show 4 rows, three show 3.
            if (dataList.size()>=4){
                return 4;
            }
            return dataList.size();
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public LinkedTreeMap getItem(int i) {
            return (LinkedTreeMap) dataList.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null){
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_localbook,viewGroup,false);
                holder.icon = (ImageView)view.findViewById(R.id.cover);
                holder.name = (TextView)view.findViewById(R.id.title);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            LinkedTreeMap item = getItem(i);
            // litpic is a path appended to Const.GET_IMAGE to build the cover URL; a missing key
            // yields null and the concatenation gives the string "null".
            String litpic = (String) item.get("litpic");
            String title = (String) item.get("title");
            holder.name.setText(title);
            // Glide loads the cover asynchronously and shows the placeholder from option until it
            // arrives or if it fails.
            Glide.with((Context) context).load(Const.GET_IMAGE+litpic).apply(option).into(holder.icon);
            return view;
        }
    }
}
