/*
 * Consumes a String or a Boolean and acts on the service in one of three ways chosen by kind.
 * Kinds 0 and 9 add the text to the service's message queue as a ChunkedTextMessage built with
 * Integer.MIN_VALUE. Kinds 1, 2, 10 and any other value announce the text to the service's event
 * target. Kinds 3 to 8 play the intercept start or end sound. Passing the wrong parameter type
 * throws ClassCastException, and a null Boolean throws NullPointerException on unboxing.
 */
package app.messaging;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ChunkedTextMessage;

import java.util.function.Consumer;
import java.util.regex.Pattern;

import testing.mrido1.gui.R;

public final class ServiceActionConsumer implements Consumer {

    /** Selects which action this consumer runs. */
    public final int kind;
    /** Target service for this consumer. */
    public final TeamTalkService service;

    public ServiceActionConsumer(TeamTalkService svc, int i) {
        kind = i;
        service = svc;
    }

    @Override
    public final void accept(Object param) {
        int i = kind;
        TeamTalkService obj = service;
        switch (i) {
            case 0: {
                // The text is queued with Integer.MIN_VALUE as the value given to
                // ChunkedTextMessage.create.
                String text = (String) param;
                Pattern pattern = TeamTalkService.PATTERN;
                obj.getMessageQueue().add(ChunkedTextMessage.create(Integer.MIN_VALUE, text));
                return;
            }
            case 1: {
                // Sends the text to the service's event target through announce.
                String text = (String) param;
                obj.announce(obj.eventTarget, text);
                return;
            }
            case 2: {
                String text = (String) param;
                obj.announce(obj.eventTarget, text);
                return;
            }
            case 3: {
                Boolean bl = (Boolean) param;
                TeamTalkService tt = service;
                // True plays R.raw.intercept with the name list {"intercept"}; false plays
                // R.raw.interceptend with both spellings "interceptend" and "interceptEnd"; both
                // use the "intercept_audio_icon" key and false as the fourth argument.
                tt.playEventSound(tt.eventTarget, "intercept_audio_icon", bl.booleanValue() ? R.raw.intercept : R.raw.interceptend, false, bl.booleanValue() ? new String[]{"intercept"} : new String[]{"interceptend", "interceptEnd"});
                return;
            }
            case 4: {
                // Behaves the same as kind 3.
                Boolean bl2 = (Boolean) param;
                TeamTalkService tt = service;
                tt.playEventSound(tt.eventTarget, "intercept_audio_icon", bl2.booleanValue() ? R.raw.intercept : R.raw.interceptend, false, bl2.booleanValue() ? new String[]{"intercept"} : new String[]{"interceptend", "interceptEnd"});
                return;
            }
            case 5: {
                Boolean bl3 = (Boolean) param;
                TeamTalkService tt = service;
                tt.playEventSound(tt.eventTarget, "intercept_audio_icon", bl3.booleanValue() ? R.raw.intercept : R.raw.interceptend, false, bl3.booleanValue() ? new String[]{"intercept"} : new String[]{"interceptend", "interceptEnd"});
                return;
            }
            case 6: {
                // Behaves the same as kind 3; kinds 3 to 8 differ only in their kind value.
                Boolean bl4 = (Boolean) param;
                TeamTalkService tt = service;
                tt.playEventSound(tt.eventTarget, "intercept_audio_icon", bl4.booleanValue() ? R.raw.intercept : R.raw.interceptend, false, bl4.booleanValue() ? new String[]{"intercept"} : new String[]{"interceptend", "interceptEnd"});
                return;
            }
            case 7: {
                Boolean bl5 = (Boolean) param;
                TeamTalkService tt = service;
                tt.playEventSound(tt.eventTarget, "intercept_audio_icon", bl5.booleanValue() ? R.raw.intercept : R.raw.interceptend, false, bl5.booleanValue() ? new String[]{"intercept"} : new String[]{"interceptend", "interceptEnd"});
                return;
            }
            case 8: {
                Boolean bl6 = (Boolean) param;
                TeamTalkService tt = service;
                tt.playEventSound(tt.eventTarget, "intercept_audio_icon", bl6.booleanValue() ? R.raw.intercept : R.raw.interceptend, false, bl6.booleanValue() ? new String[]{"intercept"} : new String[]{"interceptend", "interceptEnd"});
                return;
            }
            case 9: {
                // Behaves the same as kind 0.
                String text = (String) param;
                Pattern pattern = TeamTalkService.PATTERN;
                obj.getMessageQueue().add(ChunkedTextMessage.create(Integer.MIN_VALUE, text));
                return;
            }
            case 10: {
                String text = (String) param;
                obj.announce(obj.eventTarget, text);
                return;
            }
            default: {
                // Every kind above 10 falls here and behaves like kinds 1, 2 and 10.
                String text = (String) param;
                obj.announce(obj.eventTarget, text);
            }
        }
    }
}
