package com.cyvotia.app702455.provider;

/**
 * Holds the provider's status flags; subclasses hold the data.
 */
public abstract class ProviderResult<T> implements IProviderResult<T> {

	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public abstract T getData();
}
