/*
 * Runnable that acts only when the owner's resolved target is already in the outer verifiedTargets
 * set. In that case it prepares the target and calls a method on it by reflection, passing the
 * outer public key, the key id and the two strings. It then records the target as verified. Any
 * throwable, including the cause of a failed reflective call, is rethrown unchecked out of run.
 */
package app.loader;

import java.security.PublicKey;

final class ReflectiveInvokeTask implements Runnable
{
	private ContentManager.KeyVerifierState owner;
	private int keyId;
	private String value;
	private String value2;

	ReflectiveInvokeTask(ContentManager.KeyVerifierState owner, int keyId, String value, String value2)
	{
		this.owner = owner;
		this.keyId = keyId;
		this.value = value;
		this.value2 = value2;
	}

	@Override
	public final void run()
	{
		try
		{
			int firstArg = EncodedData[14] - 1;
			unscramble(firstArg, firstArg, EncodedData[14]).intern();
			byte secondArg = EncodedData[14];
			unscramble(secondArg, secondArg, secondArg - 1).intern();

			if (owner.outer.verifiedTargets.contains(ContentManager.KeyVerifierState.resolveTarget(owner)))
			{
				ContentManager.KeyVerifierState.prepareTarget(owner);
				Object target = ContentManager.KeyVerifierState.resolveTarget(owner);
				PublicKey publicKey = owner.outer.publicKey;
				int id = keyId;
				String firstValue = value;
				String secondValue = value2;

				// Call the target's method by name through reflection
				try
				{
					Object[] args = new Object[4];
					args[3] = secondValue;
					args[2] = firstValue;
					args[1] = id;
					args[0] = publicKey;
					DexBootstrap.loadClass("o.\u0268")
							.getMethod("\u02ca", PublicKey.class, int.class, String.class, String.class).invoke(target, args);
				}
				catch (Throwable ex)
				{
					// Unwraps the reflection wrapper, so the outer catch receives the invoked
					// method's own exception.
					throw ex.getCause();
				}

				ContentManager.recordVerified(owner.outer, ContentManager.KeyVerifierState.resolveTarget(owner));
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Builds a byte string of length*4+14 bytes. The first byte is 82-key*6, and each later byte
	 * is the previous one plus the table byte at the current offset plus 7. The offset starts at
	 * start*13+4. For example, a length of 2 gives 22 bytes, read using 21 consecutive table
	 * entries.
	 */
	private static String unscramble(int length, int start, int key)
	{
		int offset = start * 13 + 4;
		int index = 0;
		int current = 82 - key * 6;
		int size = length * 4 + 14;
		byte[] data = EncodedData;
		byte[] result = new byte[size];
		int lastIndex = size - 1;
		while (true)
		{
			result[index] = (byte) current;
			if (index == lastIndex)
				return new String(result, 0);
			index++;
			byte delta = data[offset];
			offset++;
			current = delta + current + 7;
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	private static final byte[] EncodedData = {28, 47, 23, -56, 22, -13, -5, 2, -2, -21, -41, 30, -10, -9, 1, -13, 6, 12, -9, -5, -3, 6, -24, -8, -75, 75, -20, 7, -10, -8, -8, -2, -21, -62};
}
