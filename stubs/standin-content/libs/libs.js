var Libs = { loaded: true };
