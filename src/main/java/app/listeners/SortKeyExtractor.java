package app.listeners;

import dk.galbemex.BannedUser;
import dk.galbemex.gui.BannedUsersActivity;
import dk.galbemex.gui.BannedUsersBottomSheet;

import java.util.function.Function;

/** The key a ban list sorts by: the ban as the list shows it (kind 0 the ban screen, kind 1 the ban sheet). */
public final class SortKeyExtractor implements Function<BannedUser, String> {
    public final int kind;
    public final Object target;

    public SortKeyExtractor(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public String apply(BannedUser user) {
        if (kind == 0) {
            return ((BannedUsersActivity) target).formatUser(user);
        }
        return ((BannedUsersBottomSheet) target).formatUser(user);
    }
}
