/*
 * Runs a 4x4 sliding-tile puzzle. board holds the tile number at each position, slide moves a
 * tapped tile into the gap when it is next to it, and drawTiles copies the array onto tileViews. A
 * Handler-posted runnable counts seconds from the first move until the board is solved. The final
 * time is then placed in a five-row best-times list in shared preferences. Tiles show either
 * numbers on the skin's block drawable or pieces cut from a photo, and shared images are saved as
 * PNG files in the app's files directory. createTiles must run before newGame, because drawTiles
 * writes into tileViews.
 */
package com.meldatia.game.arrangefree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ArrangeActivity extends SkinActivity implements BillingAdActivity.ProStatusListener {
    /**
     * Positions run from 0 to SIZE*SIZE-1 row by row, so position p sits at row p / SIZE and
     * column p % SIZE.
     */
    static final int SIZE = 4;
    static final int BEST_TIMES = 5;
    /**
     * Only moves that actually slide a tile count toward this number.
     */
    static final int SHUFFLE_MOVES = 200;

    // The board: the tile number at each position, 0 for the gap
    final int[] board = new int[SIZE * SIZE];
    /**
     * moveTile and isBesideGap keep this equal to the index in board that holds 0.
     */
    int gapPosition;
    int moves;
    int seconds;

    /**
     * Indexed by board position, not by tile number; drawTiles relabels them after every change.
     */
    final TextView[] tileViews = new TextView[SIZE * SIZE];
    File photoFile = null;
    /**
     * Index 0 stays null because the gap has no picture.
     */
    Bitmap[] photoPieces = null; // by tile number; null shows the numbers

    FeedbackRequester feedbackRequester;
    ExitScreen exitScreen;
    AlertDialog menuDialog;

    final Handler timerHandler = new Handler();
    /**
     * Adds one second and reposts itself. Once posted it keeps ticking until removeCallbacks runs
     * in slide, newGame or onDestroy.
     */
    final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            showTime();
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange);
        initialize(sharedPreferences, this);
        applySkin();
        feedbackRequester = new FeedbackRequester(this, sharedPreferences);
        exitScreen = new ExitScreen(this, sharedPreferences, minScreenDimension, !isPro);
        exitScreen.setOnExitClicked((dialog, which) -> {
            feedbackRequester.incrementRunCount();
            finish();
        });
        feedbackRequester.setupFeedbackBar(R.id.feedback_LinearLayout, getString(R.string.fb_more_apps),
                getString(R.string.more_url), "#ffffff");
        createTiles();
        newGame();

        String sharedImage = getIntent().getStringExtra("SHARED_IMAGE");
        // Imports only on the first creation, so a recreated activity does not save the shared
        // image again. Web URLs are checked on a worker thread; anything else is read as a file
        // path.
        if (sharedImage != null && savedInstanceState == null) {
            if (sharedImage.startsWith("http://") || sharedImage.startsWith("https://")) {
                new Thread(new ImageUrlChecker(this, sharedImage)).start();
            } else {
                usePhoto(BitmapFactory.decodeFile(sharedImage));
            }
        }
    }

    void createTiles() {
        GridLayout boardLayout = (GridLayout) findViewById(R.id.board_GridLayout);
        for (int i = 0; i < tileViews.length; i++) {
            final int position = i;
            TextView tile = new TextView(this);
            tile.setGravity(Gravity.CENTER);
            setTextSizeForView(tile, gridUnit / 2);
            // Each listener captures its fixed position, so a tap means whatever tile is currently
            // drawn at that spot.
            tile.setOnClickListener(view -> slide(position));
            boardLayout.addView(tile, new ViewGroup.LayoutParams(gridUnit, gridUnit));
            tileViews[i] = tile;
        }
    }

    // The solved order, shuffled by random legal moves
    void newGame() {
        for (int i = 0; i < board.length; i++) {
            // (i + 1) % 16 gives 1 to 15 and then 0: the solved order with the gap last.
            board[i] = (i + 1) % board.length;
        }
        gapPosition = board.length - 1;
        Random random = new Random();
        // Keeps going until at least SHUFFLE_MOVES real moves were made and the board is not
        // solved. Random picks that are not beside the gap are skipped without counting, and using
        // only legal moves keeps the puzzle solvable.
        for (int shuffled = 0; shuffled < SHUFFLE_MOVES || isSolved(); ) {
            int position = random.nextInt(board.length);
            if (isBesideGap(position)) {
                moveTile(position);
                shuffled++;
            }
        }
        moves = 0;
        seconds = 0;
        // Stops any timer still running from the last game; slide starts it again on the first
        // move.
        timerHandler.removeCallbacks(timerTick);
        showTime();
        drawTiles();
    }

    boolean isBesideGap(int position) {
        // True when the row distance plus the column distance is exactly 1. With the gap at 11
        // (row 2, column 3), position 15 gives 1+0 and may slide. Position 12 (row 3, column 0)
        // gives 1+3, so moves never wrap between rows.
        return Math.abs(position / SIZE - gapPosition / SIZE) + Math.abs(position % SIZE - gapPosition % SIZE) == 1;
    }

    /**
     * Assumes position is beside the gap. It copies that tile into the gap and makes position the
     * new gap.
     */
    void moveTile(int position) {
        board[gapPosition] = board[position];
        board[position] = 0;
        gapPosition = position;
    }

    boolean isSolved() {
        // Checks only the first 15 positions; if they hold 1 to 15, the gap must be in the last
        // one.
        for (int i = 0; i < board.length - 1; i++) {
            if (board[i] != i + 1) {
                return false;
            }
        }
        return true;
    }

    void slide(int position) {
        // A solved board ignores taps until the next newGame.
        if (isSolved() || !isBesideGap(position)) {
            return;
        }
        moveTile(position);
        moves++;
        // The clock starts with the first move, and its first tick comes one second later.
        if (moves == 1) {
            timerHandler.postDelayed(timerTick, 1000);
        }
        drawTiles();
        // The timer is stopped first, so seconds keeps the final time that is recorded and shown.
        if (isSolved()) {
            timerHandler.removeCallbacks(timerTick);
            addBestTime(seconds);
            showLongToast(getString(R.string.msg_solved, formatTime(seconds)));
            showInterstitialAd();
        }
    }

    void drawTiles() {
        for (int i = 0; i < board.length; i++) {
            int number = board[i];
            // A photo replaces the numbers, and the gap gets neither text nor background.
            tileViews[i].setText(number == 0 || photoPieces != null ? "" : String.valueOf(number));
            if (number == 0) {
                tileViews[i].setBackgroundResource(0);
            } else if (photoPieces != null) {
                applyBackground(tileViews[i], new BitmapDrawable(getResources(), photoPieces[number]));
            } else {
                tileViews[i].setBackgroundResource(currentSkin.getBlockDrawableResId());
            }
        }
    }

    void showTime() {
        ((TextView) findViewById(R.id.txtTime)).setText(formatTime(seconds));
    }

    static String formatTime(int seconds) {
        // Minutes are not capped: 65 gives 1:05 and 600 gives 10:00.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    // Best times: five rows of "<date>#~~%<seconds>", best first, "" where there is none yet
    String[] getBestTimes() {
        String[] times = new String[BEST_TIMES];
        for (int i = 0; i < BEST_TIMES; i++) {
            times[i] = sharedPreferences.getString("BEST_TIME_" + i, "");
        }
        return times;
    }

    void addBestTime(int time) {
        String[] times = getBestTimes();
        int row = 0;
        // Stops at the first empty row or the first strictly slower time, so an equal time stays
        // behind the older record. Example: stored rows 30, 40, 50, 60 and a time of 45 stop at
        // row 2.
        while (row < BEST_TIMES && !times[row].isEmpty() && Integer.parseInt(times[row].split("#~~%")[1]) <= time) {
            row++;
        }
        // The time is slower than all five stored times, so nothing is written, LAST_RECORD
        // included.
        if (row == BEST_TIMES) {
            return;
        }
        // Shifts rows down by one from row onward, dropping the old fifth row.
        System.arraycopy(times, row, times, row + 1, BEST_TIMES - row - 1);
        times[row] = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()) + "#~~%" + time;
        // Rows above row are unchanged, so only row and the rows below it are written.
        for (int i = row; i < BEST_TIMES; i++) {
            saveStringPref("BEST_TIME_" + i, times[i]);
        }
        // Marks the newest row so the best-times menu can highlight it.
        saveIntPref("LAST_RECORD", row);
    }

    // Photos: shared ones are saved in the app's files; null shows the numbers
    void usePhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The photo_ prefix is what getCustomPhotos filters on.
        File file = new File(getFilesDir(), "photo_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        setPhoto(file);
    }

    void onImageUrlVerified(final String url) {
        // The download runs off the main thread. A failed read leaves bitmap null, which usePhoto
        // ignores, and the result is applied back on the UI thread.
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
            }
            final Bitmap photo = bitmap;
            runOnUiThread(() -> usePhoto(photo));
        }).start();
    }

    void setPhoto(File file) {
        photoFile = file;
        photoPieces = null;
        // A missing or undecodable file leaves photoPieces null, so numbers are shown.
        Bitmap photo = (file == null) ? null : BitmapFactory.decodeFile(file.getPath());
        if (photo != null) {
            // Scaled to the full board so that each cell is exactly gridUnit square.
            Bitmap scaled = Bitmap.createScaledBitmap(photo, gridUnit * SIZE, gridUnit * SIZE, true);
            photoPieces = new Bitmap[board.length];
            for (int n = 1; n < board.length; n++) {
                // Tile n takes the cell it occupies when solved. For example, n = 6 lies at column
                // 1, row 1 and is cut at (gridUnit, gridUnit).
                photoPieces[n] = Bitmap.createBitmap(scaled, (n - 1) % SIZE * gridUnit, (n - 1) / SIZE * gridUnit,
                        gridUnit, gridUnit);
            }
        }
        drawTiles();
    }

    File[] getCustomPhotos() {
        File[] photos = getFilesDir().listFiles((dir, name) -> name.startsWith("photo_"));
        // Sorted so that the rows built by showPhotoMenu and the row index used by deletePhoto
        // point at the same files.
        Arrays.sort(photos);
        return photos;
    }

    void showPhotoMenu() {
        final File[] photos = getCustomPhotos();
        // Row 0 is the plain numbered board; row i shows photos[i - 1].
        int[] items = new int[photos.length + 1];
        int[] images = new int[items.length];
        Bitmap[] bmps = new Bitmap[items.length];
        images[0] = currentSkin.getBlockDrawableResId();
        int selected = 0;
        for (int i = 1; i < items.length; i++) {
            items[i] = i;
            bmps[i] = BitmapFactory.decodeFile(photos[i - 1].getPath());
            // Preselects the row of the photo in use, or row 0 when none is in use.
            if (photos[i - 1].equals(photoFile)) {
                selected = i;
            }
        }
        showMenu(R.string.photo, new PhotoMenuAdapter(this, items, images, bmps, selected, gridUnit), (dialog, which) -> {
            setPhoto(which == 0 ? null : photos[which - 1]);
            // Changing the picture always starts a fresh game.
            newGame();
        });
    }

    void deletePhoto(int position) {
        // position is the menu row, so the numbered row is skipped with the minus one.
        File photo = getCustomPhotos()[position - 1];
        photo.delete();
        if (photo.equals(photoFile)) {
            setPhoto(null);
        }
        // The menu is closed and rebuilt so that its rows match the files that are left.
        menuDialog.dismiss();
        showPhotoMenu();
    }

    void showSkinMenu() {
        String[] items = new String[skins.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(i);
        }
        // The choice is saved before the skin is reapplied. The redraw is needed because drawTiles
        // takes tile backgrounds from currentSkin.
        showMenu(R.string.skin, new SubMenuAdapter(this, items, skins, items[selectedSkin], gridUnit), (dialog, which) -> {
            saveIntPref("SELECTED_SKIN", which);
            applySkin();
            drawTiles();
        });
    }

    void showBestTimes() {
        int[] icons = new int[BEST_TIMES];
        Arrays.fill(icons, currentSkin.getBlockDrawableResId());
        showMenu(R.string.best_times, new ScoreMenuAdapter(this, getBestTimes(), icons, gridUnit,
                sharedPreferences.getInt("LAST_RECORD", -1)), null);
    }

    void showMenu(int titleResId, ArrayAdapter<String> adapter, DialogInterface.OnClickListener onChosen) {
        // Kept so that deletePhoto can dismiss the menu that is open.
        menuDialog = new AlertDialog.Builder(this).setTitle(titleResId).setAdapter(adapter, onChosen).show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btnNewGame) {
            newGame();
        } else if (id == R.id.btnPhoto) {
            showPhotoMenu();
        } else if (id == R.id.btnSkin) {
            showSkinMenu();
        } else if (id == R.id.btnBestTimes) {
            showBestTimes();
        } else if (id == R.id.imgPhotoDel) {
            // The delete icon's tag holds its menu row.
            deletePhoto((Integer) view.getTag());
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the rating prompt when it is due and the exit screen otherwise.
        if (feedbackRequester.isDueForRating()) {
            feedbackRequester.show();
        } else {
            exitScreen.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Without this the self-reposting tick would keep running after the activity is gone.
        timerHandler.removeCallbacks(timerTick);
        super.onDestroy();
    }

    @Override
    void layoutAdView(View adView, int adGravity, int visibleHeight) {
        setViewLayout(adView, 0, visibleHeight, 0);
    }

    @Override
    public void onProStatusChanged() {
        updateAdBanner();
    }
}
