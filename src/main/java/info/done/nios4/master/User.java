package info.done.nios4.master;

import java.io.Serializable;
import java.util.Objects;

/**
 * The logged-in user, as the master web service answers it at login. UserLoginManager keeps it as
 * JSON; two users are equal when id, email and token are.
 */
public class User implements Serializable {
    public int id;
    public String email;
    public String token;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof User)) return false;
        User u = (User) o;
        return id == u.id && Objects.equals(email, u.email) && Objects.equals(token, u.token);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, email, token);
    }
}
