/*
 * Feeds recognized text through SpeechManager.ResultTask and checks the MeanParser it hands back
 * for an app jump, an episode number and a seek. It then checks a series phrase parsed directly
 * and a parcel round trip. parse runs the task on the test thread and idles the main looper so the
 * handler receives the single posted message. It then reads the parser from that message's Bundle.
 */
package com.melmeria.datas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import app.player.model.PlaybackCommand;
import app.player.model.ProgramType;
import app.player.model.VoiceMeaning;
import app.search.SpeechManager;

import com.melmeria.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Voice commands (in traditional script, as a recognizer may give them) through ResultTask's parse. */
@RunWith(RobolectricTestRunner.class)
public class MeanParserTest {

    private MeanParser parse(String spoken) {
        Context context = RuntimeEnvironment.getApplication();
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the original once handleMessage
                // returns.
                got.add(Message.obtain(msg));
            }
        };
        new SpeechManager.ResultTask(null, context, ProgramType.LIVE, handler, 23,
                Collections.singletonList(spoken), false).run();
        // Robolectric's main looper runs queued messages here only when idled, so without this
        // call got would stay empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        return got.get(0).getData().getParcelable(context.getString(R.string.sz_voice_result));
    }

    @Test
    public void parsesAppJumpEpisodeAndSeek() {
        MeanParser jump = parse("打開電視");
        assertEquals(VoiceMeaning.MEAN_JUMP_OTH_APP, jump.getMeanType());
        assertEquals(ProgramType.LIVE.name(), jump.getJumpAppName());

        MeanParser episode = parse("我想看西遊記的第十二集");
        assertEquals(VoiceMeaning.MEAN_NUM_SWITCH, episode.getMeanType());
        // The title comes back in simplified script, and the numeral 十二 comes back as the number
        // 12.
        assertEquals("西游记", episode.getCategory());
        assertEquals(12L, episode.getItemIndex());

        MeanParser seek = parse("快進1分鐘30秒");
        assertEquals(VoiceMeaning.MEAN_PLAY_CTRL, seek.getMeanType());
        assertEquals(PlaybackCommand.FORWARD, seek.getPlayCtrlType());
        // 1 minute 30 seconds gives 60000 + 30000 = 90000 ms.
        assertEquals(90000L, seek.getSeekMs());

        // only zero-valued numerals
        assertEquals(0L, parse("零").getItemIndex());
    }

    @Test
    public void seriesWordPicksVideoAppNotLiveTv() {
        MeanParser series = new MeanParser(ProgramType.LIVE);
        // Called directly on a LIVE parser, the series word 电视剧 is expected to switch the target
        // to CR_VOD and leave only 西游记 as the title.
        series.parseMeanBK("成人电视剧西游记");
        assertEquals(ProgramType.CR_VOD.name(), series.getJumpAppName());
        assertEquals("西游记", series.getTitle());
    }

    @Test
    public void meaningHandedOnInParcelKeepsUnsetPageIndex() {
        Parcel parcel = Parcel.obtain();
        new MeanParser(ProgramType.LIVE).writeToParcel(parcel, 0);
        // The parcel is rewound before reading because writing leaves the position at the end; an
        // unset page index should still read -1 afterwards.
        parcel.setDataPosition(0);
        assertEquals(-1, MeanParser.CREATOR.createFromParcel(parcel).getPageIndex());
    }
}
