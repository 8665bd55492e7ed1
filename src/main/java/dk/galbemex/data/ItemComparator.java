/*
 * A Comparator whose ordering is chosen by kind: profiles with pinned ones first, byte arrays,
 * channels by name, sound theme files, and by default users by nickname. It is raw, so each kind
 * casts both arguments and throws ClassCastException on any other type.
 */
package dk.galbemex.data;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.PreferencesActivity;

import java.io.File;
import java.util.Comparator;

public final class ItemComparator implements Comparator {
    public final int kind;

    public ItemComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        String str;
        switch (this.kind) {
            case 0:
                ClientProfile clientProfile = (ClientProfile) obj;
                ClientProfile clientProfile2 = (ClientProfile) obj2;
                // Pinned profiles sort before unpinned ones. When both or neither are pinned, the
                // names decide, ignoring case. For example, pinned "b" comes before unpinned "a".
                if (clientProfile.pinned && !clientProfile2.pinned) {
                    return -1;
                }
                if (clientProfile.pinned || !clientProfile2.pinned) {
                    return clientProfile.name.compareToIgnoreCase(clientProfile2.name);
                }
                return 1;
            case 1:
                byte[] bArr = (byte[]) obj;
                byte[] bArr2 = (byte[]) obj2;
                // Length decides first, whatever the content. For example, {5} against {1,2}
                // returns 1 - 2 = -1, so {5} sorts first. Equal lengths compare byte by byte as
                // signed values.
                if (bArr.length == bArr2.length) {
                    for (int i = 0; i < bArr.length; i++) {
                        byte b = bArr[i];
                        byte b2 = bArr2[i];
                        if (b != b2) {
                            // The signed difference of two bytes always fits in an int. For
                            // example, -128 - 127 = -255, with no overflow.
                            return b - b2;
                        }
                    }
                    return 0;
                }
                return bArr.length - bArr2.length;
            // Kinds 2, 3 and 4 all order channels by name, ignoring case.
            case 2:
                Channel channel = (Channel) obj;
                Channel channel2 = (Channel) obj2;
                int i2 = MainActivity.sortMode;
                return channel.szName.compareToIgnoreCase(channel2.szName);
            case 3:
                Channel channel3 = (Channel) obj;
                Channel channel4 = (Channel) obj2;
                return channel3.szName.compareToIgnoreCase(channel4.szName);
            case 4:
                Channel channel5 = (Channel) obj;
                Channel channel6 = (Channel) obj2;
                return channel5.szName.compareToIgnoreCase(channel6.szName);
            case 5:
                return PreferencesActivity.SoundEventsPreferenceFragment.compareSoundThemeFiles((File) obj, (File) obj2);
            default:
                User user = (User) obj;
                User user2 = (User) obj2;
                String str2 = user.szNickname;
                // A null nickname compares as the empty string, so users without one sort before
                // any user with a nickname.
                if (str2 == null) {
                    str2 = "";
                }
                String str3 = user2.szNickname;
                if (str3 != null) {
                    str = str3;
                } else {
                    str = "";
                }
                return str2.compareToIgnoreCase(str);
        }
    }
}
