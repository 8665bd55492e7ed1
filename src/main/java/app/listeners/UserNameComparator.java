package app.listeners;

import dk.galbemex.User;
import dk.galbemex.gui.TranslationModelsActivity;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Comparator with two uses: users are sorted by voice activity first
 * (when enabled), then alphabetically by display name; translation
 * model languages are sorted by their collated language name.
 */
public final class UserNameComparator implements Comparator {
    /**
     * kind 0 compares User objects by voice state and then nickname; any other value compares
     * language codes by their display names.
     */
    public final int kind;


    public final Cloneable extra;
    public final Object owner;

    public UserNameComparator(Object obj, Cloneable cloneable, int kind) {

        this.kind = kind;
        this.owner = obj;
        this.extra = cloneable;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch ( this.kind ) {

            case 0:
                /*Channel List UserName Comparator*/
                 final ChannelListFragment channelListFrag = (ChannelListFragment)owner;
                 // Nicknames are looked up by user ID; an ID with no entry is treated as an empty
                 // name, so such users sort ahead of named ones.
                 final HashMap<Integer, String> strippedNicks = (HashMap<Integer, String>)extra;
                 final User user=(User)first;    final User user2=(User)second;
                 // users with state bit 1 set sort before users without it
                 if ( channelListFrag.voiceFirst ) {
                    if ( (user.uUserState & 1) != 0 && (user2.uUserState & 1) == 0 ) 
                        return -1;
                    if ( (user.uUserState & 1) == 0 && (user2.uUserState & 1) != 0 )
                        return 1;
                }
                String s=strippedNicks.get(Integer.valueOf(user.nUserID));
                String s2=strippedNicks.get(user2.nUserID);
                if ( s == null ) s="";
                if ( s2 == null ) s2="";
                // Case-insensitive but not locale-aware, unlike the Collator used for the language
                // branch.
                final int none2 =s.compareToIgnoreCase(s2);
            return none2;

            default:
                /*Translation Models Comparator*/
                // In this mode extra must be a Collator and owner a TranslationModelsActivity;
                // each code is turned into its language name before comparing.
                return ((Collator)extra).compare(((TranslationModelsActivity)owner).getLanguageName((String)first),((TranslationModelsActivity)owner).getLanguageName((String)second));
       
        }
    }
}
