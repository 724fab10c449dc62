/* Part of the server stand-in (see StubServer): the accounts that may log in. */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** Accounts and tokens, read from a file of lines "account token"; # starts a comment. */
public final class Accounts {
    private final Map<String, String> tokens = new LinkedHashMap<>();

    public static Accounts read(Path file) throws IOException {
        Accounts accounts = new Accounts();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            String[] parts = trimmed.split("\\s+");
            if (parts.length == 2) {
                accounts.tokens.put(parts[0], parts[1]);
            }
        }
        return accounts;
    }

    /** True when the account exists and the token is its own; an empty or null token never is. */
    public boolean check(String account, String token) {
        if (account == null || token == null || token.isEmpty()) {
            return false;
        }
        return token.equals(tokens.get(account));
    }

    public boolean exists(String account) {
        return tokens.containsKey(account);
    }
}
