<p>${userTextMessage}</p>
