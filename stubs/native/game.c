int game_placeholder;
