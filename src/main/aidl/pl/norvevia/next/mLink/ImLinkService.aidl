package pl.norvevia.next.mLink;

/**
 * Binder interface that CommunicationService returns from onBind.
 */
interface ImLinkService
{
	void sendMessage(int command);
	boolean isServiceConnected();
	void stopService();
}
