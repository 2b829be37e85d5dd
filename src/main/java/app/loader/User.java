/*
 * Plain user record; rankNames is indexed by the rank that UserListItemView derives from
 * experiencePoints.
 */
package app.loader;

public final class User {
	public static final String rankNames[] = { "Novice", "Apprentice", "Proficient", "Adept", "Expert", "Master" };

	public int userId;
	public String username;
	public int experiencePoints;
	public String avatarName;
}
